/*
 * Tests the HTTP proxy policy pages against the node store of NamespaceManager. Before each test
 * every HTTP proxy node is deleted, so counts such as "2 policies" hold; policies are then made
 * through the new and save buttons, looked up by display name to get their numeric reference name,
 * and edited or deleted through the list and the edit screen.
 */
package com.ralreza.web.tapestry.pages.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreza.server.process.NamespaceManager;
import com.ralreza.server.process.node.FSProjectNode;
import com.ralreza.server.process.node.HttpProxyProjectNode;
import com.ralreza.server.process.node.NodeType;
import com.ralreza.web.tapestry.pages.PageTests;

import org.apache.tapestry5.dom.Document;
import org.junit.Before;
import org.junit.Test;

public class ProxyPagesTest extends PageTests
{
    private static final NamespaceManager NODES = NamespaceManager.getInstance();

    @Before
    public void noPolicies() throws Exception
    {
        // Deletion takes the reference name as an int, so each node's reference name is parsed as
        // a number.
        for (FSProjectNode node : NODES.getFSProjectNodes(true, NodeType.HTTP_PROXY_PROJECT_NODE))
        {
            NODES.deleteFSProjectNode(Integer.parseInt(node.getReferenceName()), NodeType.HTTP_PROXY_PROJECT_NODE);
        }
    }

    /**
     * Opens the new-policy screen from the list and saves it with a display name and HTTP
     * listener, leaving the HTTPS listener and SSL termination policy empty.
     */
    private static Document create(String name, String listener)
    {
        Document screen = submit(tester.renderPage("http/ProxyPolicies"), "new");
        return submit(screen, "save", "displayName", name, "httpListener", listener, "httpsListener", "", "sslTerminationPolicy", "");
    }

    private static String number(String name)
    {
        // findFirst().get() throws NoSuchElementException when no node has that display name, so
        // callers may only ask for policies already created.
        return NODES.getFSProjectNodes(false, NodeType.HTTP_PROXY_PROJECT_NODE).stream()
                .filter(n -> n.getDisplayName().equals(name)).findFirst().get().getReferenceName();
    }

    @Test
    public void createsListsSortedEditsAndDeletesByNumber()
    {
        create("zeta", "listener-z");
        Document list = create("alpha", "listener-a");
        String text = text(list);
        assertTrue(text, text.contains(" 2 policies "));
        // alpha is listed before zeta although zeta was created first, so rows are sorted by name.
        assertTrue(text.indexOf(" alpha listener-a ") < text.indexOf(" zeta listener-z "));
        // Reference numbers follow creation order: if zeta got 7, alpha got 8.
        assertEquals(Integer.parseInt(number("zeta")) + 1, Integer.parseInt(number("alpha")));
        assertTrue(list.toString().contains("href=\"/webadmin/http/ProxyPolicyscreen/" + number("zeta") + "\""));

        Document edit = tester.renderPage("http/ProxyPolicyScreen/" + number("zeta"));
        assertTrue(edit.toString().contains("value=\"zeta\""));
        // Saving from the edit screen leads back to the list, which the delete step below reuses.
        list = submit(edit, "save", "displayName", "zeta", "httpListener", "listener-z2", "httpsListener", "secure",
                "inspectSsl", "on", "sslTerminationPolicy", "");
        HttpProxyProjectNode zeta = (HttpProxyProjectNode) NODES.getFSProjectNode(number("zeta"), NodeType.HTTP_PROXY_PROJECT_NODE);
        assertEquals("listener-z2", zeta.getHttpListener());
        assertTrue(zeta.isInspectSsl());

        list = submit(list, "delete", checkbox(list, "zeta"), "on");
        assertFalse(text(list).contains(" zeta "));
        assertTrue(text(list).contains(" alpha "));
    }

    @Test
    public void deleteNeedsASelectionAndReportsWhatIsGone() throws Exception
    {
        create("beta", "b");
        Document list = create("gamma", "g");
        // Delete with nothing ticked reports it; the fresh render below shows the message is not
        // kept for the next page.
        assertTrue(text(submit(list, "delete")).contains("Nothing is selected."));
        assertFalse(text(tester.renderPage("http/ProxyPolicies")).contains("Nothing is selected."));

        String beta = checkbox(list, "beta");
        String gamma = checkbox(list, "gamma");
        // beta is removed behind the page's back, so its tick in the form below names a policy
        // that is gone; the page reports that one and still deletes gamma, leaving none.
        NODES.deleteFSProjectNode(Integer.parseInt(number("beta")), NodeType.HTTP_PROXY_PROJECT_NODE);
        list = submit(list, "delete", beta, "on", gamma, "on");
        assertTrue(text(list), text(list).contains("There is no "));
        assertTrue(text(list).contains(" 0 policies "));
    }

    @Test
    public void refusesANamelessPolicyKeepingWhatWasTyped()
    {
        // The first refused save comes before the second so the check below can show that its
        // message is not carried into the later page.
        create(" ", "x");
        Document refused = create(" ", "typed");
        // Splitting on the message and subtracting one counts its occurrences.
        assertEquals(1, text(refused).split("This field is required.").length - 1);
        // The refused form keeps the listener that was typed.
        assertEquals("typed", refused.getElementById("httpListener").getAttribute("value"));
        assertFalse(text(tester.renderPage("http/ProxyPolicyScreen")).contains("This field is required."));
    }
}
