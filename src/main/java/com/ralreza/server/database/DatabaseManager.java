package com.ralreza.server.database;

import com.ralreza.server.ManagedObject;


/**
 * Holds the database policies, the databases the program writes to.
 */
public final class DatabaseManager extends com.ralreza.server.AbstractManager
{
    private static final String DATABASE_POLICY = "DatabasePolicy";

    /**
     * Created on first getInstance under the class lock. Only from then on does it appear in
     * getManagers.
     */
    private static DatabaseManager instance = null;

    private DatabaseManager()
    {
        // Number 10 names the data file manager10.ser.
        super("DB_MANAGER_NAME", 10);
    }

    public static synchronized DatabaseManager getInstance()
    {
        if (instance == null)
        {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * @return the database policy of that name, or null
     */
    public ManagedObject getDatabasePolicy(String name)
    {
        return get(DATABASE_POLICY, name);
    }

    /**
     * @return the names of the database policies
     */
    public String[] getDatabasePolicyNames()
    {
        // Hidden policies are left out.
        return getNames(DATABASE_POLICY, false);
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{DATABASE_POLICY};
    }
}
