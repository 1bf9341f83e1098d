/*
 * Tests the RSA policy pages. Policies are stored straight through RsaPolicyAdapter with a server
 * configuration, then the list and policy pages are rendered and their buttons and download links
 * used; results are checked on the pages and through RsaAuthManager. The class-wide listening
 * socket gives configurations a reachable server, and a port bound then released gives an
 * unreachable one.
 */
package com.ralreza.web.tapestry.pages.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreza.auth.rsa.RsaPolicyAdapter;
import com.ralreza.auth.rsa.RsaAuthManager;
import com.ralreza.auth.rsa.RsaPolicy;
import com.ralreza.web.tapestry.pages.PageTests;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.junit.BeforeClass;
import org.junit.Test;

public class RsaPagesTest extends PageTests
{
    private static ServerSocket authServer;

    @BeforeClass
    public static void agentFolder() throws Exception
    {
        // The agent directory points into the test's temporary folder.
        System.setProperty("securid.agent.dir", folder.newFolder("securid").getPath());
        // The socket is only bound and listening; nothing in this class accepts on it, so
        // connections wait in its backlog of five.
        authServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    private static String configuration(int port)
    {
        return "protocol=tcp\nport=" + port + "\nserver=primary 127.0.0.1\n";
    }

    /**
     * Saves an enabled policy whose reference and display names are both name, with the
     * configuration as UTF-8 bytes, without going through any page.
     */
    private static void store(String name, String configuration) throws Exception
    {
        RsaPolicy policy = new RsaPolicy();
        policy.setReferenceName(name);
        policy.setDisplayName(name);
        policy.setEnabled(true);
        policy.setServerConfiguration(configuration.getBytes(StandardCharsets.UTF_8));
        new RsaPolicyAdapter().save(policy);
    }

    private static TestableResponse download(Document page, String event)
    {
        // Follows the link whose href is /rsa/policy. plus the event and returns the raw response,
        // so tests can read its headers and body.
        return tester.clickLinkAndReturnResponse(page.getRootElement().getElementByAttributeValue("href", "/rsa/policy." + event));
    }

    @Test
    public void testsDownloadsAndClearsTheNodeSecret() throws Exception
    {
        String config = configuration(authServer.getLocalPort());
        store("corp", config);
        // acme gives the list a second row; only the corp row is checked.
        store("acme", "protocol=udp\nport=1\nserver=other 10.9.9.9\n");
        Document list = tester.renderPage("rsa/Policies");
        // A row shows name, state, server name with its address in brackets, protocol and port.
        assertTrue(text(list), text(list).contains(" corp enabled primary(127.0.0.1) tcp " + authServer.getLocalPort() + " "));

        Document page = tester.renderPage("rsa/Policy/corp");
        assertTrue(text(page).contains(" primary 127.0.0.1 "));
        assertTrue(text(page).contains("Node secret: none"));
        // The test button leaves a node secret on the policy, which the page and RsaAuthManager
        // both show.
        page = submit(page, "test", "labels", "", "rsaAgentHost", "");
        assertTrue(text(page), text(page).contains("An authentication server was reached."));
        assertTrue(text(page).contains("Node secret: held"));
        assertTrue(RsaAuthManager.getInstance().getRsaPolicy("corp").getNodeSecret().length > 0);

        TestableResponse sdconf = download(page, "download");
        // The sdconf.rec download returns the stored configuration unchanged.
        assertEquals(config, sdconf.getOutput());
        assertEquals("attachment; filename=\"sdconf.rec\"", sdconf.getHeader("Content-Disposition"));
        assertEquals("attachment; filename=\"sdopts.rec\"", download(page, "sdoptsdownload").getHeader("Content-Disposition"));
        String log = download(page, "debuglogdownload").getOutput();
        assertTrue(log, log.contains("node secret received from primary") && log.contains("test succeeded: primary"));

        // Clear removes the node secret, and the stored policy then holds null.
        page = submit(page, "clear", "labels", "", "rsaAgentHost", "");
        assertTrue(text(page).contains("The node secret was cleared."));
        assertEquals(null, RsaAuthManager.getInstance().getRsaPolicy("corp").getNodeSecret());
    }

    @Test
    public void testFailsWhereNothingListens() throws Exception
    {
        int closed;
        // The port is bound then released, so the test below finds nothing listening.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closed = s.getLocalPort();
        }
        store("dead", configuration(closed));
        Document page = submit(tester.renderPage("rsa/Policy/dead"), "test", "labels", "", "rsaAgentHost", "");
        assertTrue(text(page), text(page).contains("No authentication server could be reached"));
        // A failed test leaves no node secret.
        assertTrue(text(page).contains("Node secret: none"));
    }

    @Test
    public void listEnablesDisablesClearsAndDeletes() throws Exception
    {
        store("branch", configuration(authServer.getLocalPort()));
        Document list = tester.renderPage("rsa/Policies");
        // Each list action is sent with only branch ticked, and its effect is read back from
        // RsaAuthManager.
        list = submit(list, "disable", checkbox(list, "branch"), "on");
        assertFalse(RsaAuthManager.getInstance().getRsaPolicy("branch").isEnabled());
        list = submit(list, "enable", checkbox(list, "branch"), "on");
        assertTrue(RsaAuthManager.getInstance().getRsaPolicy("branch").isEnabled());
        list = submit(list, "clear", checkbox(list, "branch"), "on");
        assertTrue(text(list), text(list).contains("The node secret of branch was cleared."));
        list = submit(list, "delete", checkbox(list, "branch"), "on");
        assertEquals(null, RsaAuthManager.getInstance().getRsaPolicy("branch"));
    }

    @Test
    public void refusesANewPolicyWithoutConfigurationAndABadAgentHost()
    {
        Document page = submit(tester.renderPage("rsa/Policies"), "new");
        // No configuration file is sent and the agent host is a host name, which the page refuses
        // as it wants an IP address.
        String text = text(submit(page, "create", "name", "nofile", "labels", "", "rsaAgentHost", "agent.example.org"));
        assertTrue(text, text.contains("Server configuration (sdconf.rec) This field is required."));
        assertTrue(text.contains("Agent host Not a valid IP address."));
    }
}
