package com.ralreza.server.security.pki;

import java.security.PrivateKey;

/**
 * A trusted key pair: a private key and the certificate chain of its public key.
 */
public class FSTrustedKeyPair extends FSTrusted
{
    private static final long serialVersionUID = 1L;

    private PrivateKey _privateKey;

    public PrivateKey getPrivateKey()
    {
        return _privateKey;
    }

    /**
     * Package-private. createKeyPair sets it only after checking it against the chain's first
     * certificate.
     */
    void setPrivateKey(PrivateKey privateKey)
    {
        _privateKey = privateKey;
    }
}
