package com.ralreza.server;

import com.ralreza.util.SystemUtil;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * Ends the server process on request, once the response of the current request is sent. As a
 * listener of the web application it sees each request end.
 */
public final class ServerControl implements ServletRequestListener
{
    /**
     * The exit status of a reboot, on which the appliance starts the server again.
     */
    public static final int REBOOT_STATUS = 3;

    /**
     * Time left for the response to reach the client before the process ends.
     */
    private static final long EXIT_DELAY_MS = 1000L;

    /**
     * Null means no exit is requested. It is volatile so a status set in one request thread is
     * seen by the thread ending another.
     */
    private static volatile Integer _exitStatus;

    /**
     * Ends the server process after the current response.
     */
    public static void shutdown()
    {
        // The process ends when any request next ends, not necessarily the one that called this.
        _exitStatus = 0;
    }

    /**
     * On an appliance, ends the server process after the current response with
     * {@link #REBOOT_STATUS}; elsewhere does nothing.
     */
    public static void reboot()
    {
        if (SystemUtil.isAppliance())
        {
            _exitStatus = REBOOT_STATUS;
        }
    }

    @Override
    public void requestInitialized(ServletRequestEvent event)
    {
    }

    @Override
    public void requestDestroyed(ServletRequestEvent event)
    {
        // Read once, so the thread exits with the status seen here.
        final Integer status = _exitStatus;
        if (status != null)
        {
            // A separate thread lets this request thread return so the response can be sent. Each
            // request ending after the call starts one, and the first to exit ends them all.
            new Thread("ServerControl")
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(EXIT_DELAY_MS);
                    }
                    catch (InterruptedException e)
                    {
                        // exit now
                    }
                    System.exit(status);
                }
            }.start();
        }
    }
}
