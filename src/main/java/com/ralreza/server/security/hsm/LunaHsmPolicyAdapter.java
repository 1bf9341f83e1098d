package com.ralreza.server.security.hsm;

/**
 * Adapter of the Luna HSM policies.
 */
class LunaHsmPolicyAdapter extends com.ralreza.server.gdm.ManagedObjectAdapter<LunaHsmPolicy>
{
    LunaHsmPolicyAdapter()
    {
        // Held under the policy name "LunaHsmPolicy" of HsmManager.
        super(HsmManager.getInstance(), "LunaHsmPolicy", LunaHsmPolicy.class);
    }
}
