package com.ralreza.server.logging;

/**
 * Holds the server's logs.
 */
public final class ServerLogs
{
    /**
     * Created when the class loads, which also creates and registers both logs.
     */
    private static final ServerLogs INSTANCE = new ServerLogs();

    /**
     * Named below LogFactory.ROOT, so both follow the level and console handler set by
     * LogFactory.configure().
     */
    private final ServerLog _systemLog = new ServerLog(LogFactory.ROOT + ".system");
    private final ServerLog _auditLog = new ServerLog(LogFactory.ROOT + ".audit");

    private ServerLogs()
    {
    }

    public static ServerLogs getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the system log
     */
    public ServerLog getSystemLog()
    {
        return _systemLog;
    }

    /**
     * @return the audit log, which records each change to the configuration
     */
    public ServerLog getAuditLog()
    {
        return _auditLog;
    }
}
