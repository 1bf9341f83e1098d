package com.ralreza.server.security.ssh;

import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.util.StringUtils;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Generates and holds the program's SSH keys.
 */
public final class SshKeyManager extends com.ralreza.server.AbstractManager
{
    private static final String SSH_KEY = "SshKey";

    /**
     * The encryption of private keys under a passphrase, one that PKCS#8 names.
     */
    private static final String PASSPHRASE_CIPHER = "PBEWithSHA1AndDESede";

    /**
     * Created on first use by getInstance.
     */
    private static SshKeyManager instance = null;

    private SshKeyManager()
    {
        super("SSH_KEY_MANAGER_NAME", 6);
    }

    public static synchronized SshKeyManager getInstance()
    {
        if (instance == null)
        {
            instance = new SshKeyManager();
        }
        return instance;
    }

    /**
     * @return the keys held
     */
    public SshKey[] getSshKeys()
    {
        return list(SSH_KEY, false, new SshKey[0]);
    }

    /**
     * Generates a key pair and holds it under a new name.
     *
     * @param type the kind of key
     * @param size the key size in bits
     * @param alias the name
     * @param labels the labels, or null
     * @param passphrase the passphrase protecting the private key, or blank for none
     * @param enabled whether the key is in use
     * @throws ValidationException if the name is invalid or in use, a label is invalid, or the
     *         algorithm refuses the size
     */
    public synchronized void generateKey(SshKeyType type, int size, String alias, List<String> labels, String passphrase, boolean enabled)
            throws ValidationException
    {
        SshKey key = new SshKey();
        // Named before the conflict check, so the lookup below uses the name as the object holds
        // it.
        key.setReferenceName(alias);
        key.setDisplayName(alias);
        key.setLabels(labels);
        // The check and the add both run inside this synchronized method, so two concurrent calls
        // cannot both take one name.
        if (get(SSH_KEY, key.getReferenceName()) != null)
        {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("ABSMGR_NAME_CONFLICT", key.getReferenceName()));
        }
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(type.getAlgorithm());
            // A size the algorithm refuses throws InvalidParameterException, which is reported
            // below as a ValidationException.
            generator.initialize(size);
            KeyPair pair = generator.generateKeyPair();
            // The PKCS#8 encoding of the private key. Without a passphrase, it is kept as it is.
            byte[] privateKey = pair.getPrivate().getEncoded();
            if (!StringUtils.isBlank(passphrase))
            {
                // One algorithm name serves both the cipher and the key factory.
                Cipher cipher = Cipher.getInstance(PASSPHRASE_CIPHER);
                cipher.init(Cipher.ENCRYPT_MODE,
                        SecretKeyFactory.getInstance(PASSPHRASE_CIPHER).generateSecret(new PBEKeySpec(passphrase.toCharArray())));
                privateKey = new EncryptedPrivateKeyInfo(cipher.getParameters(), cipher.doFinal(privateKey)).getEncoded();
            }
            // Set only once every step has succeeded, so a failed generation leaves no half-filled
            // key.
            key.setKey(type, size, pair.getPublic(), privateKey, enabled);
            // add is the last step, so nothing is held when an earlier step fails.
            add(SSH_KEY, key);
        }
        catch (InvalidParameterException | GeneralSecurityException | IOException | ManagerException e)
        {
            // Generation, encryption and storing failures all come back as one ValidationException
            // naming the alias.
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("SSH_KEY_NOT_GENERATED", alias, e.getMessage()));
        }
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{SSH_KEY};
    }
}
