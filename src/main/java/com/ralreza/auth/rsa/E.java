package com.ralreza.auth.rsa;

/**
 * Adapter of the RSA SecurID agent policies.
 */
public class E extends com.ralreza.server.gdm.A<RsaPolicy>
{
    public E()
    {
        super(RsaAuthManager.getInstance(), RsaAuthManager.RSA_POLICY, RsaPolicy.class);
    }
}
