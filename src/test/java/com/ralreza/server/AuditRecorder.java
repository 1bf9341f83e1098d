/*
 * Captures the text of each record the server's audit log publishes, so a test can assert on audit
 * messages. Registration happens in the constructor and ends with close, so it belongs in
 * try/finally or try-with-resources.
 */
package com.ralreza.server;

import com.ralreza.server.logging.ServerLogs;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Records the audit log's messages from its creation until it is closed.
 */
public final class AuditRecorder extends Handler implements AutoCloseable
{
    /**
     * Only getMessage is kept, the raw message before any parameter formatting; levels are
     * dropped.
     */
    public final List<String> messages = new ArrayList<String>();

    public AuditRecorder()
    {
        ServerLogs.getInstance().getAuditLog().addHandler(this);
    }

    @Override
    public void publish(LogRecord record)
    {
        messages.add(record.getMessage());
    }

    @Override
    public void flush()
    {
    }

    @Override
    public void close()
    {
        ServerLogs.getInstance().getAuditLog().removeHandler(this);
    }
}
