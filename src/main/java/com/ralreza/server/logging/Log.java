package com.ralreza.server.logging;

import com.ralreza.util.resources.ResourceBundleWrapper;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * A java.util.logging logger whose messages may be keys of the LOGGING bundle; a message that is
 * no key is logged as it stands.
 */
public class Log extends Logger
{
    /**
     * Creates the logger and registers it with the log manager.
     *
     * @param name the logger name
     */
    protected Log(String name)
    {
        // No logger resource bundle: keys are resolved through ResourceBundleWrapper in log().
        super(name, null);
        // Registering lets LogManager.getLogger(name) return this instance and apply configuration
        // for the name. If a logger of that name already exists, addLogger returns false and keeps
        // the first.
        LogManager.getLogManager().addLogger(this);
    }

    public boolean isDebugEnabled()
    {
        return isLoggable(Level.FINE);
    }

    public void debug(String message)
    {
        // The message has no arguments; it is logged as it stands unless it is a bundle key.
        log(Level.FINE, message, null, null);
    }

    public void debug(String key, Object[] args)
    {
        log(Level.FINE, key, args, null);
    }

    public void info(String key, Object arg)
    {
        log(Level.INFO, key, new Object[]{arg}, null);
    }

    public void warning(String key, Throwable t)
    {
        log(Level.WARNING, key, null, t);
    }

    public void error(String key, Object arg)
    {
        log(Level.SEVERE, key, new Object[]{arg}, null);
    }

    public void error(String message, Throwable t)
    {
        log(Level.SEVERE, message, null, t);
    }

    public void error(String key, Object[] args, Throwable t)
    {
        log(Level.SEVERE, key, args, t);
    }

    private void log(Level level, String key, Object[] args, Throwable t)
    {
        // Checked first, so the bundle is not searched for records that would be dropped.
        if (isLoggable(level))
        {
            // The throwable may be null; then only the message is logged.
            log(level, ResourceBundleWrapper.LOGGING.getString(key, args), t);
        }
    }
}
