package com.ralreza.server.logging;

/**
 * Holds the server's logs.
 */
public final class J
{
    private static final J INSTANCE = new J();

    private final N _systemLog = new N(LogFactory.ROOT + ".system");
    private final N _auditLog = new N(LogFactory.ROOT + ".audit");

    private J()
    {
    }

    public static J getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the system log
     */
    public N Ĭ()
    {
        return _systemLog;
    }

    /**
     * @return the audit log, which records each change to the configuration
     */
    public N Į()
    {
        return _auditLog;
    }
}
