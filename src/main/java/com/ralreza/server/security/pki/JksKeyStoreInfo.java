/*
 * Describes the JKS key-store type: all instances are equal, and imports are accepted only from
 * JKS.
 */
package com.ralreza.server.security.pki;

@com.ralreza.annotation.PublicApi
public final class JksKeyStoreInfo implements KeyStoreInfo
{

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canImport(KeyStoreInfo kStoreInfo)
    {
        return kStoreInfo instanceof JksKeyStoreInfo;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final String getType()
    {
        return "JKS";
    }


    @Override
    public final boolean equals(Object obj)
    {
        return obj instanceof JksKeyStoreInfo;
    }


    @Override
    public int hashCode()
    {
        // Constant hash matches equals, which treats every instance as equal.
        return 0;
    }
}
