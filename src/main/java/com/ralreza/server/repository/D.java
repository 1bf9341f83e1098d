package com.ralreza.server.repository;

/**
 * Adapter of the backup policies.
 */
public class D extends com.ralreza.server.gdm.A<BackupPolicy>
{
    public D()
    {
        super(BackupManager.getInstance(), BackupManager.BACKUP_POLICY, BackupPolicy.class);
    }
}
