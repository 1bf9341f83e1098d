package com.ralreza.server.logging;

/**
 * A logger of the server: the system log or the audit log (see {@link ServerLogs}).
 */
public class ServerLog extends Log
{
    /**
     * Package-private, so only ServerLogs creates server logs.
     */
    ServerLog(String name)
    {
        super(name);
    }
}
