/*
 * Tests the ICAP policy page: save stores an IcapPolicy with PartnerManager, and test sends a
 * request to the host and port in the form and reports the reply. IcapServer plays the ICAP server
 * on a free loopback port; it accepts a single connection, records the request's first line,
 * writes its canned reply and closes, so each instance serves one request and its request line may
 * be read only after join.
 */
package com.ralreza.web.tapestry.pages.icap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralreza.server.partner.PartnerManager;
import com.ralreza.server.partner.icap.IcapPartner;
import com.ralreza.server.partner.icap.IcapPolicy;
import com.ralreza.server.process.task.VirusScan;
import com.ralreza.web.tapestry.pages.PageTests;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.tapestry5.dom.Document;
import org.junit.Test;

public class IcapPageTest extends PageTests
{
    /**
     * An ICAP server on loopback that answers one request with the response given, and keeps the
     * request's first line.
     */
    private static final class IcapServer extends Thread
    {
        final ServerSocket socket;
        final String response;
        String requestLine;

        IcapServer(String response) throws IOException
        {
            // Port 0 asks the system for a free port, which the tests read from socket; the socket
            // is bound here, so a client can connect before run reaches accept.
            this.socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            this.response = response;
            // A daemon thread does not keep the JVM running when a server is never contacted or
            // never joined.
            setDaemon(true);
            start();
        }

        @Override
        public void run()
        {
            // Both sockets close when the block ends, so a second request finds nothing listening.
            try (ServerSocket s = socket; Socket client = s.accept())
            {
                InputStream in = client.getInputStream();
                StringBuilder request = new StringBuilder();
                // Reads one byte at a time until the blank line that ends the request headers.
                while (!request.toString().endsWith("\r\n\r\n"))
                {
                    request.append((char) in.read());
                }
                requestLine = request.substring(0, request.indexOf("\r\n"));
                // ISO-8859-1 writes each char of the reply as one byte.
                client.getOutputStream().write(response.getBytes(StandardCharsets.ISO_8859_1));
            }
            catch (IOException e)
            {
                // the test sees what was answered
            }
        }
    }

    private static Document send(String button, String host, String port, String service)
    {
        // Renders a fresh policy form each time and always sends REPLACE as the virus action with
        // removed as the replacement.
        return submit(tester.renderPage("icap/Policy"), button, "host", host, "port", port, "serviceUrl", service,
                "virusAction", "REPLACE", "replacement", "removed");
    }

    @Test
    public void savesAndTestsAgainstAnIcapServer() throws Exception
    {
        IcapServer server = new IcapServer("ICAP/1.0 200 OK\r\nMethods: RESPMOD\r\nService: Echo demo service\r\n"
                + "ISTag: \"1\"\r\nEncapsulated: null-body=0\r\n\r\n");
        String port = Integer.toString(server.socket.getLocalPort());
        assertTrue(text(send("save", "127.0.0.1", port, "echo")).contains("The ICAP policy was saved."));
        IcapPolicy stored = (IcapPolicy) PartnerManager.getInstance().getPartnerPolicy(IcapPartner.getKeyName());
        assertEquals("echo", stored.getServiceUrl());
        // The virusAction field value REPLACE is stored as VirusScan.Action.REPLACE.
        assertEquals(VirusScan.Action.REPLACE, stored.getAction());

        // The same server is used for save and test; since it serves one connection, this passes
        // only if the save did not connect to it.
        String page = text(send("test", "127.0.0.1", port, "echo"));
        assertTrue(page, page.contains("The ICAP server answered."));
        assertTrue(page.contains("Service: Echo demo service"));
        server.join(5000);
        assertEquals("OPTIONS icap://127.0.0.1:" + port + "/echo ICAP/1.0", server.requestLine);
    }

    @Test
    public void testFailsWhereNothingListensOrTheServerRefuses() throws Exception
    {
        int closed;
        // The port is bound then released, so nothing listens on it when the test connects.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closed = s.getLocalPort();
        }
        assertTrue(text(send("test", "127.0.0.1", Integer.toString(closed), "echo")).contains("The test failed"));

        // A 404 ICAP status counts as a failed test, as does an HTTP status line below.
        IcapServer refusing = new IcapServer("ICAP/1.0 404 ICAP Service not found\r\n\r\n");
        assertTrue(text(send("test", "127.0.0.1", Integer.toString(refusing.socket.getLocalPort()), "nothing"))
                .contains("The test failed"));

        IcapServer wrong = new IcapServer("HTTP/1.1 200 OK\r\n\r\n");
        assertTrue(text(send("test", "127.0.0.1", Integer.toString(wrong.socket.getLocalPort()), "echo"))
                .contains("The test failed"));
    }

    @Test
    public void refusesBadFields()
    {
        // A blank host, port 0 and a blank service URL each get their own message; port 0 is below
        // the allowed 1 to 65535.
        String page = text(send("save", " ", "0", " "));
        assertTrue(page, page.contains("Host This field is required."));
        assertTrue(page.contains("Port Must be a number from 1 to 65535."));
        assertTrue(page.contains("Service URL This field is required."));
        assertTrue(text(send("save", "example.123", "1344", "echo")).contains("Host Not a valid IP address or host name."));
        assertTrue(text(send("save", "127.0.0.1", "1344", "bad path")).contains("Service URL Not a valid path."));
    }
}
