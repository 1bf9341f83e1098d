/*
 * Keeps the single host ACL manager, which stores HostAclPolicy objects under HOST_ACL_POLICY and
 * registers a HostAclPolicyAdapter for them.
 */
package com.ralreza.server.listener;

import java.util.Collections;
import java.util.Set;

/**
 * Holds the host ACL policies.
 */
public final class AclManager extends com.ralreza.server.AbstractManager
{
    /**
     * HostAclPolicyAdapter uses this same name, so both reach the same stored policies.
     */
    static final String HOST_ACL_POLICY = "HostAclPolicy";

    private static AclManager instance = null;

    private AclManager()
    {
        super("ACL_MANAGER_NAME", 7);
    }

    /**
     * Creates the instance on first call; synchronized so that concurrent first calls cannot build
     * two managers.
     */
    public static synchronized AclManager getInstance()
    {
        if (instance == null)
        {
            instance = new AclManager();
        }
        return instance;
    }

    public HostAclPolicy[] getHostAclPolicies()
    {
        // Passes false as the includeHidden flag, as NamespaceManager names it, so hidden policies
        // are left out.
        return list(HOST_ACL_POLICY, false, new HostAclPolicy[0]);
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{HOST_ACL_POLICY};
    }

    @Override
    protected Set<Registration<?>> getRegistrations()
    {
        return Collections.<Registration<?>>singleton(new Registration<HostAclPolicy>(HostAclPolicy.class, new HostAclPolicyAdapter()));
    }
}
