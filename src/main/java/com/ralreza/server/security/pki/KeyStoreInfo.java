package com.ralreza.server.security.pki;

/**
 * A type of key store.
 */
public interface KeyStoreInfo
{
    /**
     * @return whether keys and certificates of the other type can be imported into this one
     */
    boolean canImport(KeyStoreInfo kStoreInfo);

    /**
     * @return the type name under which the key store is loaded
     */
    String getType();
}
