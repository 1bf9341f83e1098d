/*
 * Runs SshKeyGenerationAction through StrutsCall with forms that generate fills, checking
 * forwards, field errors and audit messages. It then reads the keys SshKeyManager holds and checks
 * each pair with assertKeyPair: the private key is decrypted with the passphrase when one was set,
 * used to sign, and checked against the public key and the requested size. security.data.dir
 * points at a class temporary folder before any action runs.
 */
package com.ralreza.web.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralreza.server.AuditRecorder;
import com.ralreza.server.security.ssh.SshKey;
import com.ralreza.server.security.ssh.SshKeyManager;
import com.ralreza.web.forms.SshKeyGenerationForm;

import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SshKeyGenerationTest
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void dataFolder()
    {
        System.setProperty("security.data.dir", folder.getRoot().getPath());
    }

    /**
     * Builds a form from the arguments and runs the action with a null mapping parameter,
     * returning the call so tests can read both the forward and the saved errors.
     */
    private static StrutsCall generate(String name, String labels, String algorithm, int size, String passphrase, String confirmation)
            throws Exception
    {
        SshKeyGenerationForm form = new SshKeyGenerationForm();
        form.setName(name);
        form.setLabels(labels);
        form.setAlgorithm(algorithm);
        form.setKeySize(size);
        form.setPassphrase(passphrase);
        form.setConfirmPassphrase(confirmation);
        return new StrutsCall(new SshKeyGenerationAction(), null, form);
    }

    @Test
    public void generatesKeysAndRefusesBadInput() throws Exception
    {
        // Audit messages are collected around the two successful generations only; close runs in
        // finally even when an assertion inside fails.
        AuditRecorder audit = new AuditRecorder();
        try
        {
            // A non-empty passphrase means the stored private key is encrypted; assertKeyPair
            // checks this with "pass" below.
            assertEquals("success", generate("git deploy", "ci, build", "SSH2_RSA", 1024, "pass", "pass").forward);
            // An empty passphrase leaves the private key unencrypted, which is why assertKeyPair
            // gets null for this key.
            assertEquals("success", generate("legacy", "", "SSH2_DSA", 1024, "", "").forward);
        }
        finally
        {
            audit.close();
        }
        assertEquals(2, audit.messages.size());
        assertTrue(audit.messages.get(0).endsWith("\"git deploy\" added."));

        // A name of only white space is treated as missing and keyed to the name field.
        assertEquals("common.error.required", StrutsCall.keys(generate(" ", "", "SSH2_RSA", 2048, "", "").errors(), "name"));
        assertEquals("common.error.confirmPasswordWrong",
                StrutsCall.keys(generate("other", "", "SSH2_RSA", 2048, "a", "b").errors(), "confirmPassphrase"));
        // The trailing comma in "ok, " leaves an empty label, which is refused on the labels
        // field.
        assertEquals("common.msg", StrutsCall.keys(generate("other", "ok, ", "SSH2_RSA", 2048, "", "").errors(), "labels"));
        // A name already in use gives the failure forward and no third key, as the count of two
        // below confirms.
        assertEquals("failure", generate("legacy", "", "SSH2_RSA", 2048, "", "").forward);

        SshKey[] keys = SshKeyManager.getInstance().getSshKeys();
        assertEquals(2, keys.length);
        assertEquals("git deploy", keys[0].getReferenceName());
        assertEquals("SSH2_DSA", keys[1].getType().name());
        // Both sizes differ from the JDK's default for the algorithm.
        assertKeyPair(keys[0], 1024, "pass");
        assertKeyPair(keys[1], 1024, null);
    }

    /**
     * Opens the stored private key, with the passphrase when one is given (and not with another),
     * signs with it and verifies with the stored public key, whose size must be the one asked for.
     */
    private static void assertKeyPair(SshKey key, int size, String passphrase) throws Exception
    {
        // Both values are read from SshKey's private fields; the private key is stored as bytes,
        // either plain PKCS#8 or an encrypted private key info.
        PublicKey publicKey = (PublicKey) field(key, "_publicKey");
        byte[] stored = (byte[]) field(key, "_privateKey");
        // Used unchanged when no passphrase was set.
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(stored);
        if (passphrase != null)
        {
            EncryptedPrivateKeyInfo encrypted = new EncryptedPrivateKeyInfo(stored);
            try
            {
                // Decrypting with a different passphrase must throw InvalidKeyException, which
                // shows the passphrase is what protects the key.
                encrypted.getKeySpec(secret(encrypted, "wrong"));
                fail("the private key opened with another passphrase");
            }
            catch (InvalidKeyException e)
            {
                // expected
            }
            // Decryption with the right passphrase yields the plain PKCS#8 spec that the
            // unencrypted case starts from.
            spec = encrypted.getKeySpec(secret(encrypted, passphrase));
        }
        // The public key's algorithm, RSA or DSA, picks the KeyFactory, so one method serves both
        // key types.
        PrivateKey privateKey = KeyFactory.getInstance(publicKey.getAlgorithm()).generatePrivate(spec);

        // Gives SHA256withRSA or SHA256withDSA; a signature that verifies shows the private and
        // public keys belong together.
        Signature signature = Signature.getInstance("SHA256with" + publicKey.getAlgorithm());
        signature.initSign(privateKey);
        signature.update(key.getReferenceName().getBytes());
        byte[] signed = signature.sign();
        signature.initVerify(publicKey);
        signature.update(key.getReferenceName().getBytes());
        assertTrue(signature.verify(signed));
        // The size is the RSA modulus length or the DSA prime p length, so 1024 is expected for
        // both keys generated above.
        assertEquals(size, publicKey instanceof RSAKey ? ((RSAKey) publicKey).getModulus().bitLength()
                : ((DSAKey) publicKey).getParams().getP().bitLength());
    }

    private static Key secret(EncryptedPrivateKeyInfo encrypted, String passphrase) throws Exception
    {
        // The secret comes from a SecretKeyFactory for the PBE algorithm named inside the
        // encrypted data and the passphrase characters.
        return SecretKeyFactory.getInstance(encrypted.getAlgName()).generateSecret(new PBEKeySpec(passphrase.toCharArray()));
    }

    private static Object field(SshKey key, String name) throws Exception
    {
        // getDeclaredField finds only fields declared on SshKey itself and throws
        // NoSuchFieldException if the name is not there.
        Field field = SshKey.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(key);
    }
}
