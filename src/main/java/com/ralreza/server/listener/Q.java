package com.ralreza.server.listener;

/**
 * Adapter of the host ACL policies.
 */
public class Q extends com.ralreza.server.gdm.A<HostAclPolicy>
{
    public Q()
    {
        super(AclManager.getInstance(), AclManager.HOST_ACL_POLICY, HostAclPolicy.class);
    }
}
