/*
 * Stand-in for the Luna HSM (a device): the JCE provider of the software token; it serves the
 * "Luna" key store as the JCA provider does.
 */
package com.chrysalisits.cryptox;

import com.chrysalisits.crypto.LunaJCAProvider;

/**
 * The token's JCE provider.
 */
public class LunaJCEProvider extends LunaJCAProvider
{
    private static final long serialVersionUID = 1L;

    public LunaJCEProvider()
    {
        super("LunaJCE");
    }
}
