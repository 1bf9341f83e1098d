/*
 * Describes the Luna key store format: gives its type name and which key store descriptions it can
 * import from. Instances hold no state, so any two are equal.
 */
package com.ralreza.server.security.pki;

@com.ralreza.annotation.PublicApi
public final class LunaKeyStoreInfo implements KeyStoreInfo
{

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canImport(KeyStoreInfo kStoreInfo)
    {
        // Accepts JKS or Luna descriptions but not JCEKS; a null argument returns false.
        return ((kStoreInfo instanceof JksKeyStoreInfo) || (kStoreInfo instanceof LunaKeyStoreInfo));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final String getType()
    {

        return "Luna";
    }


    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj)
    {
        return obj instanceof LunaKeyStoreInfo;
    }


    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // There can be only one
        return 0;
    }
}
