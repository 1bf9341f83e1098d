package com.ralreza.server.security.pki;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * Key-store helpers.
 */
public final class KeyStores
{
    private KeyStores()
    {
    }

    /**
     * @return the key of the entry, or null when there is none
     */
    public static Key getKey(KeyStore keyStore, String alias, char[] password)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        // Throws UnrecoverableKeyException for a wrong password and KeyStoreException for a store
        // that is not loaded. Gives null both for an unknown alias and for an entry that holds
        // only a certificate.
        return keyStore.getKey(alias, password);
    }
}
