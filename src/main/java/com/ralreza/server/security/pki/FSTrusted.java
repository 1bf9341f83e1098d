package com.ralreza.server.security.pki;

import com.ralreza.server.BaseManagedObject;

import java.security.cert.Certificate;

/**
 * Key material the program trusts: a certificate, with its chain when it is a key pair's.
 */
public abstract class FSTrusted extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Index 0 is the certificate itself. For a key pair, it is the certificate whose public key
     * matches the private key.
     */
    private Certificate[] _certificates;

    /**
     * @return the certificate, followed by its chain
     */
    public Certificate[] getCertificates()
    {
        return _certificates;
    }

    /**
     * Package-private, so code outside this package cannot swap the certificates.
     */
    void setCertificates(Certificate[] certificates)
    {
        _certificates = certificates;
    }
}
