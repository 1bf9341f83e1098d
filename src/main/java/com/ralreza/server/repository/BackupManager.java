/*
 * Lazily creates one shared manager whose only policy kind is BackupPolicy, registered with its
 * adapter under the BACKUP_POLICY name.
 */
package com.ralreza.server.repository;

import java.util.Collections;
import java.util.Set;

/**
 * Holds the backup policies.
 */
public final class BackupManager extends com.ralreza.server.AbstractManager
{
    /**
     * Package-visible so BackupPolicyAdapter registers under the same name.
     */
    static final String BACKUP_POLICY = "BackupPolicy";

    private static BackupManager instance = null;

    private BackupManager()
    {
        super("BACKUP_MANAGER_NAME", 11);
    }

    /**
     * Synchronized so racing first calls still create one instance.
     */
    public static synchronized BackupManager getInstance()
    {
        if (instance == null)
        {
            instance = new BackupManager();
        }
        return instance;
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{BACKUP_POLICY};
    }

    @Override
    protected Set<Registration<?>> getRegistrations()
    {
        return Collections.<Registration<?>>singleton(new Registration<BackupPolicy>(BackupPolicy.class, new BackupPolicyAdapter()));
    }
}
