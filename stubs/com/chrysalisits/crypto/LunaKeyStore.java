/*
 * Stand-in for the Luna HSM (a device): the "Luna" key store over the software token's PKCS#12
 * file (see LunaTokenManager). It opens only while the token is logged in; a deletion or a new
 * entry is written back to the file. Key passwords are ignored: the logged-in partition opens all.
 */
package com.chrysalisits.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * The token's objects as a key store.
 */
public final class LunaKeyStore extends KeyStoreSpi
{
    private KeyStore _store;

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException
    {
        try
        {
            _store = LunaTokenManager.getInstance().openStore();
        }
        catch (GeneralSecurityException | ProviderException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException
    {
        save();
    }

    private void save() throws IOException
    {
        try
        {
            LunaTokenManager.getInstance().saveStore(_store);
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void change() throws KeyStoreException
    {
        try
        {
            save();
        }
        catch (IOException e)
        {
            throw new KeyStoreException(e.getMessage(), e);
        }
    }

    /**
     * A read of the store, which cannot fail once it is loaded.
     */
    private interface Read<T>
    {
        T from(KeyStore store) throws GeneralSecurityException;
    }

    private <T> T read(Read<T> read)
    {
        try
        {
            return read.from(_store);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        try
        {
            return _store.getKey(alias, LunaTokenManager.getInstance().password());
        }
        catch (KeyStoreException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias)
    {
        return read(store -> store.getCertificateChain(alias));
    }

    @Override
    public Certificate engineGetCertificate(String alias)
    {
        return read(store -> store.getCertificate(alias));
    }

    @Override
    public Date engineGetCreationDate(String alias)
    {
        return read(store -> store.getCreationDate(alias));
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException
    {
        _store.setKeyEntry(alias, key, LunaTokenManager.getInstance().password(), chain);
        change();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException
    {
        _store.setKeyEntry(alias, key, chain);
        change();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
    {
        _store.setCertificateEntry(alias, cert);
        change();
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException
    {
        _store.deleteEntry(alias);
        change();
    }

    @Override
    public Enumeration<String> engineAliases()
    {
        return read(KeyStore::aliases);
    }

    @Override
    public boolean engineContainsAlias(String alias)
    {
        return read(store -> store.containsAlias(alias));
    }

    @Override
    public int engineSize()
    {
        return read(KeyStore::size);
    }

    @Override
    public boolean engineIsKeyEntry(String alias)
    {
        return read(store -> store.isKeyEntry(alias));
    }

    @Override
    public boolean engineIsCertificateEntry(String alias)
    {
        return read(store -> store.isCertificateEntry(alias));
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert)
    {
        return read(store -> store.getCertificateAlias(cert));
    }
}
