package com.ralreza.server.repository;

import java.util.Collections;
import java.util.Set;

/**
 * Holds the backup policies.
 */
public final class BackupManager extends com.ralreza.server.D
{
    static final String BACKUP_POLICY = "BackupPolicy";

    private static BackupManager instance = null;

    private BackupManager()
    {
        super("BACKUP_MANAGER_NAME", 11);
    }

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
    protected Set<_A<?>> getRegistrations()
    {
        return Collections.<_A<?>>singleton(new _A<BackupPolicy>(BackupPolicy.class, new D()));
    }
}
