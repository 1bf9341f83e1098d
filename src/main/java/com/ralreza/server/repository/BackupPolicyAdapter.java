/*
 * Binds BackupPolicy objects to the shared BackupManager under that manager's backup policy name.
 */
package com.ralreza.server.repository;

/**
 * Adapter of the backup policies.
 */
public class BackupPolicyAdapter extends com.ralreza.server.gdm.ManagedObjectAdapter<BackupPolicy>
{
    public BackupPolicyAdapter()
    {
        super(BackupManager.getInstance(), BackupManager.BACKUP_POLICY, BackupPolicy.class);
    }
}
