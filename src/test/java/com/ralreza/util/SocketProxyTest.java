/*
 * Runs SocketProxy between a client and a local echo server that upper-cases what it receives, in
 * one-shot and threaded modes. Each exchange writes, half-closes its output and reads until the
 * far side closes, so a full reply means the proxy carried data both ways and passed on the end of
 * each stream. One-shot mode serves a single connection and keeps any error for
 * getOneShotException, which may only be called after stop.
 */
package com.ralreza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketProxyTest
{
    private ServerSocket echo;

    /**
     * An echo server that answers each connection in turn with what it reads, upper-cased.
     */
    @Before
    public void startEcho() throws IOException
    {
        // Port 0 asks for a free port on loopback, with a backlog of 50.
        echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() ->
        {
            try
            {
                while (true)
                {
                    // Connections are handled one at a time, and readAllBytes waits for the
                    // client's half-close before answering.
                    try (Socket s = echo.accept())
                    {
                        byte[] in = s.getInputStream().readAllBytes();
                        s.getOutputStream().write(new String(in, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            catch (IOException e)
            {
                // closed
            }
        });
        // Daemon, so the thread never keeps the JVM alive; closing the socket in stopEcho makes
        // accept throw and ends the loop.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopEcho() throws IOException
    {
        echo.close();
    }

    private static String exchange(InetAddress address, int port, String text) throws IOException
    {
        try (Socket client = new Socket(address, port))
        {
            client.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            // The half-close is the echo server's signal to answer; without it both sides would
            // wait for each other.
            client.shutdownOutput();
            return new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void oneShotCarriesBothWaysThenCloses() throws Exception
    {
        // true selects one-shot mode, in which the proxy listens at once on a local port of its
        // own.
        SocketProxy proxy = new SocketProxy("127.0.0.1", echo.getLocalPort(), 2000, 2000, true);
        assertTrue(proxy.getLocalPort() > 0);
        try
        {
            proxy.getOneShotException();
            fail("the exception was handed out before stop()");
        }
        catch (RuntimeException e)
        {
            assertEquals("Must call stop() first", e.getMessage());
        }
        assertEquals("HELLO PROXY", exchange(InetAddress.getLoopbackAddress(), proxy.getLocalPort(), "hello proxy"));
        proxy.stop();
        // A successful exchange leaves no exception to report.
        assertNull(proxy.getOneShotException());
        try
        {
            // The one-shot proxy has closed its listener, so the connect is refused.
            exchange(InetAddress.getLoopbackAddress(), proxy.getLocalPort(), "again");
            fail("the one-shot proxy took a second connection");
        }
        catch (ConnectException e)
        {
            // expected
        }
    }

    @Test
    public void oneShotKeepsTheExceptionOfARefusedTarget() throws Exception
    {
        int closedPort;
        // Binding then closing a server socket yields a loopback port with nothing listening, so
        // the proxy's connection to the target fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closedPort = s.getLocalPort();
        }
        SocketProxy proxy = new SocketProxy("127.0.0.1", closedPort, 2000, 2000, true);
        // The client is accepted but gets no bytes back before the connection closes.
        assertEquals("", exchange(InetAddress.getLoopbackAddress(), proxy.getLocalPort(), "lost"));
        proxy.stop();
        assertTrue(proxy.getOneShotException() instanceof ConnectException);
    }

    @Test
    public void threadedProxyServesConnectionsInTurn() throws Exception
    {
        SocketProxy proxy = new SocketProxy("127.0.0.1", echo.getLocalPort(), 2000, 2000, false);
        try
        {
            assertTrue(proxy.getLocalPort() > 0);
            // Two sequential connections through the same proxy both get replies, so unlike
            // one-shot mode it keeps listening until stop.
            assertEquals("ONE", exchange(InetAddress.getLocalHost(), proxy.getLocalPort(), "one"));
            assertEquals("TWO", exchange(InetAddress.getLocalHost(), proxy.getLocalPort(), "two"));
        }
        finally
        {
            proxy.stop();
        }
    }
}
