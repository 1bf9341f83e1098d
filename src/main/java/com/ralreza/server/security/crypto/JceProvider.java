package com.ralreza.server.security.crypto;

/**
 * The security providers of the Luna HSM.
 */
public enum JceProvider
{
    /**
     * Each name must equal the one its provider registers under, because Security finds providers
     * by that name.
     */
    LUNA_JCE("LunaJCE"),
    LUNA_JCA("LunaJCA");

    private final String _providerName;

    private JceProvider(String providerName)
    {
        _providerName = providerName;
    }

    /**
     * @return the name under which the provider registers
     */
    public String getProviderName()
    {
        return _providerName;
    }
}
