package com.ralreza.server.security.ssh;

import com.ralreza.server.BaseManagedObject;

import java.security.PublicKey;

/**
 * A generated SSH key pair: its public key, and its private key in PKCS#8 form, encrypted with the
 * passphrase when one was given.
 */
public class SshKey extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    private SshKeyType _type;
    private int _size;
    private PublicKey _publicKey;
    /**
     * Plain PKCS#8 bytes, or an EncryptedPrivateKeyInfo encoding when a passphrase was given.
     * Nothing in the object records which of the two it holds.
     */
    private byte[] _privateKey;
    private boolean _enabled;

    public SshKeyType getType()
    {
        return _type;
    }

    public int getSize()
    {
        return _size;
    }

    /**
     * Package-private, so the key is set from outside only by this package, and always all fields
     * at once.
     */
    void setKey(SshKeyType type, int size, PublicKey publicKey, byte[] privateKey, boolean enabled)
    {
        _type = type;
        _size = size;
        _publicKey = publicKey;
        _privateKey = privateKey;
        _enabled = enabled;
    }
}
