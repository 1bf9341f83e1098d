package com.ralreza.auth.rsa;

/**
 * Adapter of the RSA SecurID agent policies.
 */
public class RsaPolicyAdapter extends com.ralreza.server.gdm.ManagedObjectAdapter<RsaPolicy>
{
    public RsaPolicyAdapter()
    {
        // Binds the adapter to the manager's single instance and its RSA_POLICY store.
        super(RsaAuthManager.getInstance(), RsaAuthManager.RSA_POLICY, RsaPolicy.class);
    }
}
