package com.ralreza.server.security.pki;

import com.ralreza.server.ManagerException;
import com.ralreza.server.security.crypto.CryptoManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents Luna-specific certificate material.
 * 
 */
@com.ralreza.annotation.PublicApi
public final class LunaCertificateMaterial implements CertificateMaterial
{

    private static final com.ralreza.server.logging.ServerLog LOGGER = com.ralreza.server.logging.ServerLogs.getInstance().getSystemLog();

    /**
     * Default Constructor.
     */
    public LunaCertificateMaterial()
    {
    }


    // Takes the same arguments as the JCEKS material; the certificate is not stored.
    public LunaCertificateMaterial(Certificate cert) throws GeneralSecurityException, IOException
    {
        /* Nothing to do... */
    }


    /*
     * (non-Javadoc)
     * @see com.ralreza.server.security.pki.CertificateMaterial#loadCertificate(com.ralreza.server.security.pki.FSTrustedCertificate)
     */
    @Override
    public final void loadCertificate(FSTrustedCertificate trustCertificate) throws ManagerException
    {
        // A one-entry map keyed by reference name, in the map form the shared loader takes.
        Map<String, FSTrustedCertificate> certTrustMap = new HashMap<String, FSTrustedCertificate>();
        certTrustMap.put(trustCertificate.getReferenceName(), trustCertificate);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Loading keys and certs...");
        }

        try
        {
            // Loads through the configured default keystore type, not a fixed "Luna" type.
            String keyStoreType = CryptoManager.getDefaultKeyStoreType();
            KeyMaterials.A(PKIManager.т, keyStoreType,
                    PKIManager.Ф, PKIManager.KEY_PASSWORD, certTrustMap, false, false);
        }
        catch (Exception ej)
        {
            // Load failures are logged and passed on, with the cause's message, as a
            // ManagerException, so callers can tell the load failed.
            LOGGER.B("PKIM_COULD_NOT_LOAD_KEYS_AND_CERTS", ej);
            throw new ManagerException(ej.getMessage(), ej);
        }
    }
}
