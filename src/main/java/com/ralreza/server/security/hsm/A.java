package com.ralreza.server.security.hsm;

/**
 * Adapter of the Luna HSM policies.
 */
class A extends com.ralreza.server.gdm.A<LunaHsmPolicy>
{
    A()
    {
        super(HsmManager.getInstance(), "LunaHsmPolicy", LunaHsmPolicy.class);
    }
}
