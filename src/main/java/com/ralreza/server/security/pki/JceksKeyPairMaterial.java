package com.ralreza.server.security.pki;

import com.ralreza.server.ManagerException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Represents JCEKS-specific trusted key pair material.
 * 
 */
@com.ralreza.annotation.PublicApi
public class JceksKeyPairMaterial implements KeyPairMaterial
{
    // Member variables.
    private byte[] _keyStoreBytes;

    /**
     * Creates the material from the given key and certificate chain.
     * 
     * @param key
     *            private key
     * @param certs
     *            certificate chain
     */
    public JceksKeyPairMaterial(PrivateKey key, Certificate[] certs) throws GeneralSecurityException, IOException
    {
        // Builds the stored bytes at construction; the default constructor leaves them null until
        // setKeyStoreBytes is called.
        _keyStoreBytes = KeyStores.A(key, certs);
    }


    /**
     * Default Constructor.
     */
    public JceksKeyPairMaterial()
    {
    }


    /**
     * @return the _keyStoreBytes
     */
    public final byte[] getKeyStoreBytes()
    {
        // Returns the stored array itself, so callers share it with this object.
        return _keyStoreBytes;
    }


    /**
     * @param keyStoreBytes
     *            the keyStoreBytes to set
     */
    public final void setKeyStoreBytes(byte[] keyStoreBytes)
    {
        _keyStoreBytes = keyStoreBytes;
    }


    /*
             * (non-Javadoc)
             * @see com.ralreza.server.security.pki.KeyPairMaterial#loadKeyPair(com.ralreza.server.
             * security.pki.FSTrustedKeyPair)
             */
    @Override
    public final void loadKeyPair(FSTrustedKeyPair trustKeyPair) throws ManagerException
    {
        try
        {
            // Parses the stored bytes as a JCEKS keystore into the given key pair; null bytes fail
            // here.
            KeyMaterials.A(_keyStoreBytes, "JCEKS", trustKeyPair);
        }
        catch (Exception exp)
        {
            // Every failure is wrapped, with the cause's message, as a ManagerException for the
            // manager layer.
            throw new ManagerException(exp.getMessage(), exp);
        }
    }
}
