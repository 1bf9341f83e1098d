package com.ralreza.server.listener;

/**
 * Adapter of the host ACL policies.
 */
public class HostAclPolicyAdapter extends com.ralreza.server.gdm.ManagedObjectAdapter<HostAclPolicy>
{
    /**
     * Binds the adapter to the ACL manager's HostAclPolicy type name.
     */
    public HostAclPolicyAdapter()
    {
        super(AclManager.getInstance(), AclManager.HOST_ACL_POLICY, HostAclPolicy.class);
    }
}
