/*
 * Keeps one lazily created manager that holds the agent policies under the RSA_POLICY name and
 * registers their adapter. It also looks policies up by reference name for RsaAgent.
 */
package com.ralreza.auth.rsa;

import java.util.Collections;
import java.util.Set;

/**
 * Holds the RSA SecurID agent policies.
 */
public final class RsaAuthManager extends com.ralreza.server.AbstractManager
{
    static final String RSA_POLICY = "RsaPolicy";

    private static RsaAuthManager instance = null;

    private RsaAuthManager()
    {
        super("RSA_MANAGER_NAME", 14);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; RsaPolicyAdapter's
     * constructor also calls this.
     */
    public static synchronized RsaAuthManager getInstance()
    {
        if (instance == null)
        {
            instance = new RsaAuthManager();
        }
        return instance;
    }

    /**
     * @return the policy of that name, or null
     */
    public RsaPolicy getRsaPolicy(String name)
    {
        return (RsaPolicy) get(RSA_POLICY, name);
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{RSA_POLICY};
    }

    @Override
    protected Set<Registration<?>> getRegistrations()
    {
        return Collections.<Registration<?>>singleton(new Registration<RsaPolicy>(RsaPolicy.class, new RsaPolicyAdapter()));
    }
}
