/*
 * Describes the JCEKS key store format: gives its type name and which key store descriptions it
 * can import from. Instances hold no state, so any two are equal.
 */
package com.ralreza.server.security.pki;

@com.ralreza.annotation.PublicApi
public final class JceksKeyStoreInfo implements KeyStoreInfo
{

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canImport(KeyStoreInfo kStoreInfo)
    {
        // Accepts only JKS or JCEKS descriptions; a null argument fails both instanceof tests and
        // returns false.
        return ((kStoreInfo instanceof JksKeyStoreInfo) || (kStoreInfo instanceof JceksKeyStoreInfo));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final String getType()
    {

        return "JCEKS";
    }


    /*
             * (non-Javadoc)
             * @see java.lang.Object#equals(java.lang.Object)
             */
    @Override
    public final boolean equals(Object obj)
    {
        return obj instanceof JceksKeyStoreInfo;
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
