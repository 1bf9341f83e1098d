package com.ralreza.server.security.pki;

import com.ralreza.server.ManagerException;
import com.ralreza.server.security.crypto.CryptoManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents Luna-specific key pair material.
 * 
 */
@com.ralreza.annotation.PublicApi
public final class LunaKeyPairMaterial implements KeyPairMaterial
{

    private static final com.ralreza.server.logging.ServerLog LOGGER = com.ralreza.server.logging.ServerLogs.getInstance().getSystemLog();

    /**
     * Default Constructor.
     */
    public LunaKeyPairMaterial()
    {
    }


    // Takes the same arguments as the JCEKS material; the key and chain are not stored.
    public LunaKeyPairMaterial(PrivateKey key, Certificate[] chain) throws GeneralSecurityException, IOException
    {
        /* Nothing to do... */
    }


    /*
     * (non-Javadoc)
     * @see com.ralreza.server.security.pki.KeyPairMaterial#loadKeyPair(com.ralreza.server.security.pki.FSTrustedKeyPair)
     */
    @Override
    public final void loadKeyPair(FSTrustedKeyPair trustKeyPair) throws ManagerException
    {
        // A one-entry map keyed by reference name, in the map form the shared loader takes.
        Map<String, FSTrustedKeyPair> keyPairMap = new HashMap<String, FSTrustedKeyPair>();
        keyPairMap.put(trustKeyPair.getReferenceName(), trustKeyPair);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Loading keys and certs...");
        }

        try
        {
            // Loads through the configured default keystore type, not a fixed "Luna" type.
            String keyStoreType = CryptoManager.getDefaultKeyStoreType();
            KeyMaterials.A(PKIManager.т, keyStoreType,
                    PKIManager.Ф, PKIManager.KEY_PASSWORD, keyPairMap, false, false);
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
