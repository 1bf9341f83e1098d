package com.ralreza.server.logging;

/**
 * A logger of the server: the system log or the audit log (see {@link J}).
 */
public class N extends Log
{
    N(String name)
    {
        super(name);
    }

    /**
     * @return whether debug messages are logged
     */
    public boolean A()
    {
        return isDebugEnabled();
    }

    /**
     * Logs a debug message.
     *
     * @param message the message
     */
    public void A(String message)
    {
        debug(message);
    }

    /**
     * Logs an error.
     *
     * @param message the message
     * @param t the cause
     */
    public void E(String message, Throwable t)
    {
        error(message, t);
    }
}
