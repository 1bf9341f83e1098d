package com.ralreza.server.security.crypto;

import com.ralreza.server.BaseManagedObject;
import com.ralreza.server.security.hsm.HsmManager;
import com.ralreza.server.security.hsm.LunaHsmPolicy;
import com.ralreza.server.security.hsm.luna.LunaUtils;
import com.ralreza.util.StringUtils;

import java.security.ProviderException;
import java.security.Security;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The key stores of the program. The Luna HSM is on when the default key-store type (setting
 * security.keystore.type, "JCEKS" by default) is a Luna type: then, when the web application
 * starts, the Luna providers are registered and the token is logged in to with the credentials of
 * the Luna HSM policy.
 */
public final class CryptoManager implements ServletContextListener
{
    /**
     * @return whether the Luna providers are registered
     */
    public static boolean usingLunaProvider()
    {
        return LunaUtils.usingLunaProvider();
    }

    /**
     * @return whether the Luna HSM is not logged in
     */
    public static boolean isLunaLoggedOut()
    {
        return !LunaUtils.isLoggedIn();
    }

    /**
     * @return the default key-store type
     */
    public static String getDefaultKeyStoreType()
    {
        // Falls back to JCEKS when the security.keystore.type system property is unset. The
        // property is read again on every call.
        return System.getProperty("security.keystore.type", "JCEKS");
    }

    public static boolean isLunaEnabled()
    {
        return LunaUtils.isDefaultKeyStoreLuna();
    }

    /**
     * With the Luna HSM on, registers its providers and logs in with the stored credentials. The
     * HSM policy is read first, so that its default is created before the HSM is in use.
     */
    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        if (isLunaEnabled())
        {
            LunaHsmPolicy policy = HsmManager.getInstance().getLunaHsmPolicy();
            // addProvider puts each provider last in preference order and ignores a name that is
            // already installed. So a second start of the context does not register them twice,
            // and they serve only what earlier providers lack or what is asked of them by name.
            Security.addProvider(LunaUtils.createJceProvider());
            Security.addProvider(LunaUtils.createJcaProvider());
            // With no token label stored, no login is tried.
            if (!StringUtils.isBlank(policy.getTokenLabel()))
            {
                try
                {
                    LunaUtils.login(policy.getTokenLabel(), policy.getTokenPassword());
                }
                catch (ProviderException e)
                {
                    // A failed login is logged and not thrown, so the web application still
                    // starts. Only ProviderException is caught here.
                    BaseManagedObject.SYSTEM_LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Nothing is undone: providers added to Security stay registered for the life of the JVM.
     */
    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
    }
}
