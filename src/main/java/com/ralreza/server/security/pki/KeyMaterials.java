package com.ralreza.server.security.pki;

import com.ralreza.server.ValidationException;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

/**
 * Builds trusted key material and checks keys.
 */
public final class KeyMaterials
{
    /**
     * Fixed bytes that are signed and then verified to test a pair. Their content does not matter,
     * only the signature round trip.
     */
    private static final byte[] CHALLENGE = "key pair check".getBytes(StandardCharsets.US_ASCII);

    private KeyMaterials()
    {
    }

    /**
     * @return a trusted key pair named by the alias
     * @throws InvalidKeyException if the chain is empty or its first certificate is not of the key
     * @throws ValidationException if the alias is no valid name
     */
    public static FSTrusted createKeyPair(String alias, Certificate[] chain, PrivateKey key) throws InvalidKeyException, ValidationException
    {
        // A null chain, an empty chain and a mismatching key all give the same error.
        if (chain == null || chain.length == 0 || !isKeyPair(chain[0].getPublicKey(), key))
        {
            throw new InvalidKeyException(ResourceBundleWrapper.LOGGING.getString("PKI_KEY_PAIR_MISMATCH", alias));
        }
        FSTrustedKeyPair pair = new FSTrustedKeyPair();
        name(pair, alias);
        pair.setCertificates(chain);
        pair.setPrivateKey(key);
        return pair;
    }

    /**
     * @return a trusted certificate named by the alias
     * @throws ValidationException if the alias is no valid name
     */
    public static FSTrusted createCertificate(String alias, X509Certificate certificate) throws ValidationException
    {
        FSTrustedCertificate trusted = new FSTrustedCertificate();
        name(trusted, alias);
        // A one-element array, so getCertificates()[0] is the certificate, just as for a key pair.
        trusted.setCertificates(new Certificate[]{certificate});
        return trusted;
    }

    private static void name(FSTrusted trusted, String alias) throws ValidationException
    {
        // The display name starts out equal to the alias.
        trusted.setReferenceName(alias);
        trusted.setDisplayName(alias);
    }

    /**
     * @return whether the keys are the two halves of one pair: what the private key signs, the
     *         public key verifies
     * @throws InvalidKeyException if a key cannot sign or verify
     */
    public static boolean isKeyPair(PublicKey publicKey, PrivateKey privateKey) throws InvalidKeyException
    {
        // Keys of different algorithms, such as RSA and EC, cannot be a pair, so this is answered
        // without signing.
        if (!publicKey.getAlgorithm().equals(privateKey.getAlgorithm()))
        {
            return false;
        }
        try
        {
            // EC keys sign with ECDSA, and other algorithm names are used as they stand. For
            // example, RSA gives SHA256withRSA, DSA gives SHA256withDSA and EC gives
            // SHA256withECDSA.
            String algorithm = "SHA256with" + ("EC".equals(publicKey.getAlgorithm()) ? "ECDSA" : publicKey.getAlgorithm());
            Signature signer = Signature.getInstance(algorithm);
            signer.initSign(privateKey);
            signer.update(CHALLENGE);
            byte[] signature = signer.sign();
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(publicKey);
            verifier.update(CHALLENGE);
            // Only the public key accepting the private key's signature proves the pair.
            return verifier.verify(signature);
        }
        catch (GeneralSecurityException e)
        {
            // Every security failure is reported as InvalidKeyException, including a signature
            // algorithm the JDK does not know.
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    /**
     * @return the size of the key in bits, or 0 for a key of an unknown kind
     */
    public static int getKeySize(PublicKey key)
    {
        if (key instanceof RSAKey)
        {
            // A 2048-bit RSA modulus gives 2048.
            return ((RSAKey) key).getModulus().bitLength();
        }
        if (key instanceof DSAKey)
        {
            // For DSA, the size is the bit length of the prime p.
            return ((DSAKey) key).getParams().getP().bitLength();
        }
        if (key instanceof ECKey)
        {
            // For EC, the size is the field size of the curve, for example 256 for P-256.
            return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
        }
        // An unknown kind gives 0 and no exception, so callers must treat 0 as unknown.
        return 0;
    }
}
