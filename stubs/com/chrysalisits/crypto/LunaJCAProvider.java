/*
 * Stand-in for the Luna HSM (a device): the JCA provider of the software token; it serves the
 * "Luna" key store (see LunaKeyStore).
 */
package com.chrysalisits.crypto;

import java.security.Provider;

/**
 * The token's JCA provider.
 */
public class LunaJCAProvider extends Provider
{
    private static final long serialVersionUID = 1L;

    public LunaJCAProvider()
    {
        this("LunaJCA");
    }

    protected LunaJCAProvider(String name)
    {
        super(name, "1.0", "Luna HSM stand-in: a software token");
        put("KeyStore.Luna", LunaKeyStore.class.getName());
    }
}
