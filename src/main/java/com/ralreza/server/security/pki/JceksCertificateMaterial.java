package com.ralreza.server.security.pki;

import com.ralreza.server.ManagerException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

/**
 * Represents JCEKS-specific certificate material.
 * 
 */
@com.ralreza.annotation.PublicApi
public class JceksCertificateMaterial implements CertificateMaterial
{
    // Member variables.
    private byte[] _keyStoreBytes;

    /**
     * Creates the material from the given certificate.
     * 
     * @param cert
     *            certificate
     */
    public JceksCertificateMaterial(Certificate cert) throws GeneralSecurityException, IOException
    {
        // Builds the stored bytes at construction; the default constructor leaves them null until
        // setKeyStoreBytes is called.
        _keyStoreBytes = KeyStores.A(cert);
    }


    /**
     * Default Constructor.
     */
    public JceksCertificateMaterial()
    {
    }


    /**
     * @return the _keyStoreBytes
     */
    public final byte[] getKeyStoreBytes()
    {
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
             * @see com.ralreza.server.security.pki.CertificateMaterial#loadCertificate(com.ralreza.server
             * .security.pki.FSTrustedCertificate)
             */
    @Override
    public final void loadCertificate(FSTrustedCertificate trustCertificate) throws ManagerException
    {
        try
        {
            // Parses the stored bytes as a JCEKS keystore into the given certificate; null bytes
            // fail here.
            KeyMaterials.A(_keyStoreBytes, "JCEKS", trustCertificate);
        }
        catch (Exception exp)
        {
            // Every failure is wrapped, with the cause's message, as a ManagerException for the
            // manager layer.
            throw new ManagerException(exp.getMessage(), exp);
        }
    }
}
