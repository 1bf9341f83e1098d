package com.ralreza.util.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * One of the program's message bundles: LOGGING for the server's messages, WEBADMIN for the web
 * console's.
 */
public final class ResourceBundleWrapper
{
    /**
     * Bundles load with the class in the default locale; a missing bundle makes class
     * initialization fail.
     */
    public static final ResourceBundleWrapper LOGGING = new ResourceBundleWrapper("com.ralreza.util.resources.LOGGING");
    public static final ResourceBundleWrapper WEBADMIN = new ResourceBundleWrapper("com.ralreza.util.resources.WEBADMIN");

    private final ResourceBundle _bundle;

    private ResourceBundleWrapper(String baseName)
    {
        _bundle = ResourceBundle.getBundle(baseName);
    }

    /**
     * Returns the message of a key, formatted with MessageFormat when arguments are given. A key
     * the bundle lacks is returned as it stands, so plain text passes through.
     *
     * @param key the message key
     * @param args the message arguments
     * @return the message
     */
    public String getString(String key, Object... args)
    {
        // containsKey avoids MissingResourceException; a null key returns null.
        if (key == null || !_bundle.containsKey(key))
        {
            return key;
        }
        String message = _bundle.getString(key);
        // MessageFormat runs only with arguments, so single quotes show as written without
        // arguments but must be doubled with them.
        return (args == null || args.length == 0) ? message : MessageFormat.format(message, args);
    }
}
