package com.ralreza.server.security.pki;

import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Holds the key pairs and certificates the program trusts, each under its own alias.
 */
public final class PKIManager extends com.ralreza.server.AbstractManager
{
    /**
     * The password of the key entries of the program's key stores; the HSM's keys need none.
     */
    public static final char[] KEY_PASSWORD = new char[0];

    /**
     * Two separate policy names, but an alias must be unique across both of them.
     */
    private static final String KEY_PAIR = "FSTrustedKeyPair";
    private static final String CERTIFICATE = "FSTrustedCertificate";

    private static PKIManager instance = null;

    private PKIManager()
    {
        super("PKI_MANAGER_NAME", 5);
    }

    public static synchronized PKIManager getInstance()
    {
        if (instance == null)
        {
            instance = new PKIManager();
        }
        return instance;
    }

    /**
     * @return whether the alias names a trusted key pair or certificate
     */
    public boolean containsAlias(String alias)
    {
        // Looks in both kinds, so addTrusted refuses an alias taken by either a key pair or a
        // certificate.
        return Arrays.asList(getNames(KEY_PAIR, true)).contains(alias) || Arrays.asList(getNames(CERTIFICATE, true)).contains(alias);
    }

    /**
     * Adds trusted key material.
     *
     * @param trusted the key pair or certificate
     * @param checkValidity whether its certificates must be valid now
     * @throws ManagerException if its alias is in use
     * @throws ValidationException if a certificate is not valid now
     */
    public synchronized void addTrusted(FSTrusted trusted, boolean checkValidity) throws ManagerException, ValidationException
    {
        // The check and the add run under the manager's lock, so two concurrent addTrusted calls
        // with one alias cannot both pass.
        if (containsAlias(trusted.getReferenceName()))
        {
            throw new ManagerException(ResourceBundleWrapper.LOGGING.getString("ABSMGR_NAME_CONFLICT", trusted.getReferenceName()));
        }
        if (checkValidity)
        {
            // Every certificate of the chain is checked, not only the first, so one out-of-date
            // chain certificate refuses the whole entry. A certificate that is not X.509 throws
            // ClassCastException here.
            for (Certificate certificate : trusted.getCertificates())
            {
                try
                {
                    ((X509Certificate) certificate).checkValidity();
                }
                catch (CertificateException e)
                {
                    // Expired and not-yet-valid certificates both end up here, and the message
                    // carries the reason.
                    throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("PKI_CERTIFICATE_NOT_VALID",
                            trusted.getReferenceName(), e.getMessage()));
                }
            }
        }
        // The class picks the policy: key pairs are held under FSTrustedKeyPair, anything else
        // under FSTrustedCertificate.
        add(trusted instanceof FSTrustedKeyPair ? KEY_PAIR : CERTIFICATE, trusted);
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{KEY_PAIR, CERTIFICATE};
    }
}
