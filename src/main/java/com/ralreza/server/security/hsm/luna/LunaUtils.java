package com.ralreza.server.security.hsm.luna;

import com.chrysalisits.crypto.LunaCertificateX509;
import com.chrysalisits.crypto.LunaJCAProvider;
import com.chrysalisits.crypto.LunaKey;
import com.chrysalisits.crypto.LunaTokenManager;
import com.chrysalisits.cryptox.LunaJCEProvider;
import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.server.security.crypto.CryptoManager;
import com.ralreza.server.security.crypto.JceProvider;

import java.security.Key;
import java.security.KeyStore;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;

/**
 * This class has methods for working with objects from the Luna JCA and JCE providers.
 * 
 */
@com.ralreza.annotation.PublicApi(allMembers = false)
public final class LunaUtils
{

    public static final int KEY_SIZE_512 = 512;
    /**
     * Has the same value as KEY_SIZE_1024.
     */
    public static final int KEY_SIZE_1024_ALT = 1024;
    public static final int KEY_SIZE_1024 = 1024;
    public static final int KEY_SIZE_4096 = 4096;

    private static final Set<String> LUNA_KEYSTORE_TYPES = new HashSet<String>();
    private static final Set<String> JCE_PROVIDER_NAMES = new HashSet<String>();

    private static final ServerLog LOGGER = ServerLogs.getInstance().getSystemLog();

    // Initialize
    static
    {
        // Stored in lower case so isSupportedType matches any letter case, e.g. "LUNASIM" and
        // "lunasim" both match.
        LUNA_KEYSTORE_TYPES.add("LunaSIM".toLowerCase());
        LUNA_KEYSTORE_TYPES.add("LunaMP".toLowerCase());
        LUNA_KEYSTORE_TYPES.add("Luna".toLowerCase());
        LUNA_KEYSTORE_TYPES.add("Luna1_3".toLowerCase());
        // Provider names are lower-cased like the store types, ready for case-insensitive
        // matching.
        JCE_PROVIDER_NAMES.add(JceProvider.LUNA_JCE.getProviderName().toLowerCase());
        JCE_PROVIDER_NAMES.add(JceProvider.LUNA_JCA.getProviderName().toLowerCase());
    }


    private LunaUtils()
    {
        // Static utility class
    }


    /**
     * Returns true if the Luna JCE provider is registered.
     * 
     * @return Whether the Luna JCE provider is registered
     */
    @com.ralreza.annotation.PublicApi
    public static final boolean usingLunaProvider()
    {
        // Only the JCE provider is checked; a registered JCA provider alone gives false.
        return null != Security.getProvider(JceProvider.LUNA_JCE.getProviderName());
    }


    /**
     * Returns true if the default KeyStore type in the Attribute is a supported
     * LunaKeyStore type.
     * 
     * @return Whether the default type is supported
     */
    public static final boolean isDefaultKeyStoreLuna()
    {
        // Goes through isSupportedType, so a null default type throws NullPointerException.
        return isSupportedType(CryptoManager.getDefaultKeyStoreType());
    }


    /**
     * Checks the type of the given LunaKeyStore.
     * 
     * @param keyStore
     *            The LunaKeyStore to test
     * @return Always false
     * @exception IllegalArgumentException
     *                if the given LunaKeyStore if of an unknown type
     */
    public static final boolean checkKeyStoreType(KeyStore keyStore)
    {
        // A null keyStore throws NullPointerException here, not IllegalArgumentException.
        if (!isSupportedKeyStore(keyStore))
        {
            throw new IllegalArgumentException("Unrecognized KeyStore type: " + keyStore.getType());
        }

        // Reached only for supported stores and always gives false; callers get the check's result
        // only through the exception.
        return false;
    }


    /**
     * Tests whether the given KeyStore is a LunaKeyStore.
     * 
     * @param keyStore
     *            The KeyStore to test
     * @return Whether the given KeyStore is a LunaKeyStore
     */
    public static final boolean isSupportedKeyStore(KeyStore keyStore)
    {
        return isSupportedType(keyStore.getType());
    }


    /**
     * Tests whether the given type is a LunaKeyStore type.
     * 
     * @param keyStoreType
     *            The KeyStore type to test
     * @return Whether the given KeyStore type is a LunaKeyStore type
     */
    public static final boolean isSupportedType(String keyStoreType)
    {
        // Matching ignores case; null input throws NullPointerException.
        return LUNA_KEYSTORE_TYPES.contains(keyStoreType.toLowerCase());
    }


    /**
     * Tests whether the given LunaKeyStore is of the "Luna" type (as opposed to "LunaSim" or "LunaMP").
     * 
     * @param keyStore
     *            The LunaKeyStore to test
     * @return Whether the given LunaKeyStore is of the "Luna" type (as opposed to "LunaSim" or "LunaMP")
     */
    public static final boolean isLunaKeyStore(KeyStore keyStore)
    {
        return isLunaType(keyStore.getType());
    }


    /**
     * Tests whether the given KeyStore type is for a Luna device.
     * 
     * @param keyStoreType
     *            The type to test
     * @return Whether the given KeyStore type is of the "Luna" type (as opposed to "LunaSim" or "LunaMP")
     * @throws IllegalArgumentException
     *             if the given KeyStore type is not a LunaKeyStore type
     */
    public static final boolean isLunaType(String keyStoreType)
    {
        if (!isSupportedType(keyStoreType))
        {
            throw new IllegalArgumentException("Unsupported KeyStore type: " + keyStoreType);
        }

        // Any supported type other than "Luna" gives false, and so does "Luna1_3".
        return "Luna".equalsIgnoreCase(keyStoreType);
    }


    /**
     * Tests whether the given Key is an instance of a Luna key.
     * 
     * @param key
     *            The Key to test
     * @return Whether the given Key is an instance of a Luna key
     */
    public static final boolean isLunaKey(Key key)
    {
        return key instanceof LunaKey;
    }


    /**
     * Tests whether the given Certificate is an instance of a Luna certificate.
     * 
     * @param certificate
     *            The Certificate to test
     * @return Whether the given Certificate is an instance of a Luna certificate
     */
    public static final boolean isLunaCertificate(Certificate certificate)
    {
        // The Object cast lets instanceof compile even if the two types are not statically
        // related.
        return (Object) certificate instanceof LunaCertificateX509;
    }


    /**
     * Convenience method for constructing a new Luna JCA Provider instance.
     * 
     * @return The new provider
     */
    public static final Provider createJcaProvider()
    {
        return new LunaJCAProvider();
    }


    /**
     * Convenience method for constructing a new Luna JCE Provider instance.
     * 
     * @return The new provider
     */
    public static final Provider createJceProvider()
    {
        return new LunaJCEProvider();
    }


    /**
     * Returns the slot ID which was bound before a logout occurred.
     * 
     * @return The slot ID previously bound
     */
    public static final int getLoginSlot()
    {
        return LunaTokenManager.getInstance().GetLoginSlot();
    }


    /**
     * This function switches the debug mode in the SDK.
     * 
     * @param isDebugging
     *            Whether the SDK should be in debug mode
     */
    public static final void setDebugMode(boolean isDebugging)
    {
        LunaTokenManager.SetDebugMode(isDebugging);
    }


    /**
     * This function returns whether the SDK is in debug mode.
     * 
     * @return Whether the SDK is in debug mode
     */
    public static final boolean isDebugMode()
    {
        return LunaTokenManager.DebugMode();
    }


    /**
     * Returns the current value of the setting that makes secret keys extractable.
     * 
     * @return Whether users can extract secret keys
     */
    public static final boolean secretKeysAreExtractable()
    {
        return LunaTokenManager.getInstance().SecretKeysAreExtractable();
    }


    /**
     * Returns the current FIPS setting of the token.
     * 
     * @exception ProviderException
     */
    public static final long getFipsSetting() throws ProviderException
    {
        return LunaTokenManager.getInstance().GetCurrentFIPSSetting();
    }


    /**
     * Returns the maximum number of objects the token can hold.
     * 
     * @exception ProviderException
     */
    public static final int getMaxObjectCount() throws ProviderException
    {
        return LunaTokenManager.getInstance().getMaxObjectCount();
    }


    /**
     * Returns the number of objects currently on the token.
     * 
     * @exception ProviderException
     */
    public static final int getCurrentObjectCount() throws ProviderException
    {
        return LunaTokenManager.getInstance().getCurrentObjectCount();
    }


    /**
     * Return true if already logged in.
     * 
     * @return true - already logged in, false - not
     */
    public static final boolean isLoggedIn()
    {
        // Login state is worked out indirectly: the object-count query is expected to fail when no
        // session is logged in.
        boolean ret = true;

        try
        {
            LunaUtils.getCurrentObjectCount();
        }
        catch (Exception ex)
        {
            // Any failure, not just a missing login, counts as not logged in, and it is logged at
            // error level.
            LOGGER.error(ex.getMessage(), ex);
            ret = false;
        }

        // The guard skips building the debug string when that level is off.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("LunaUtils.isLoggedIn(): " + ret);
        }

        return ret;
    }


    public static final void login(String username, String password) throws ProviderException
    {
        LunaTokenManager.getInstance().Login(username, password);
    }


    public static final void login(int slotToLogin, String password) throws ProviderException
    {
        LunaTokenManager.getInstance().Login(slotToLogin, password);
    }


    public static final void logout() throws ProviderException
    {
        LunaTokenManager.getInstance().Logout();
    }


    /*
     * Slot information functions.
     */
    public static final int getNumberOfSlots() throws ProviderException
    {
        return LunaTokenManager.getInstance().GetNumberOfSlots();
    }


    public static final boolean isTokenPresent(int slotID) throws ProviderException
    {
        return LunaTokenManager.getInstance().IsTokenPresent(slotID);
    }


    public static final String getTokenLabel(int slotID) throws ProviderException
    {
        return LunaTokenManager.getInstance().GetTokenLabel(slotID);
    }


    public static final String getTokenSerialNumber(int slotID) throws ProviderException
    {
        return LunaTokenManager.getInstance().GetTokenSerialNumber(slotID);
    }


    /**
     * Sets whether secret keys are considered extractable.
     * 
     * @param extractionAllowed
     *            Whether users can extract secret keys
     */
    public static final void setSecretKeysExtractable(boolean extractionAllowed)
    {
        LunaTokenManager.getInstance().SetSecretKeysExtractable(extractionAllowed);
    }


    /**
     * Associates the application with the HSM partition.
     * 
     * @param clientIdentifier
     *            Identifies the client.
     * @param applicationIdentifier
     *            Identifies the application.
     * @param applicationInstanceIdentifier
     *            Identifies the application instance.
     */
    public static final void setApplicationId(int clientIdentifier, int applicationIdentifier, int applicationInstanceIdentifier) throws ProviderException
    {
        LunaTokenManager.getInstance().SetApplicationID(clientIdentifier, applicationIdentifier,
                applicationInstanceIdentifier);
    }
}
