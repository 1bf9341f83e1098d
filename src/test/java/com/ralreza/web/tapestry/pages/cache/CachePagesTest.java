/*
 * Exercises the cache policy pages end to end: each test renders a page, submits a form with a
 * button and field values, and then checks both the page text and what CachePolicyAdapter reads
 * back from the stored policies. The main test runs one set of policies through creation,
 * toggling, editing, searching and deletion in order, so each step depends on the state the step
 * before it left.
 */
package com.ralreza.web.tapestry.pages.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralreza.server.gateway.CachePolicyAdapter;
import com.ralreza.server.gateway.CachePolicy;
import com.ralreza.web.tapestry.pages.PageTests;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.tapestry5.dom.Document;
import org.junit.Test;

public class CachePagesTest extends PageTests
{
    /**
     * Opens the new-policy form from the list and submits it with a name, empty labels and a 3600
     * timeout, followed by any extra field name and value pairs, and returns the page the create
     * button leads to.
     */
    private static Document create(String name, String... fields)
    {
        Document page = submit(tester.renderPage("cache/Policies"), "new");
        // The array is padded with nulls to make room for the extra pairs, which the next line
        // copies in; for create("none", "contentTypes", "text/html") it becomes name, none,
        // labels, "", timeout, 3600, contentTypes, text/html.
        String[] values = Arrays.copyOf(new String[]{"name", name, "labels", "", "timeout", "3600"}, 6 + fields.length);
        System.arraycopy(fields, 0, values, 6, fields.length);
        return submit(page, "create", values);
    }

    @Test
    public void createsEnablesDisablesEditsAndDeletesPolicies() throws Exception
    {
        Document list = create("web", "httpMethodGet", "on", "httpMethodPost", "on", "headerCacheControl", "on",
                "contentTypes", "text/html,application/json");
        list = create("all", "httpMethodAny", "on", "cacheAny", "on", "contentTypes", "text/html");
        // The row for all comes before web although web was created first, so the list is in name
        // order.
        assertTrue(text(list), text(list).contains(" all enabled 0 web enabled 0 "));

        CachePolicy web = new CachePolicyAdapter().get("web");
        // The ticked method boxes become the method set and the comma-separated content types
        // become a set, so the order typed does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("GET", "POST")), web.getMethods());
        assertEquals(new HashSet<String>(Arrays.asList("text/html", "application/json")), web.getContentTypes());
        assertEquals(new HashSet<String>(Arrays.asList("Cache-Control")), web.getHeaders());
        assertEquals(new HashSet<String>(Arrays.asList("*/*")), new CachePolicyAdapter().get("all").getContentTypes());

        list = submit(list, "disable", checkbox(list, "web"), "on");
        assertFalse(new CachePolicyAdapter().get("web").isEnabled());
        assertTrue(text(list).contains(" web disabled "));
        list = submit(list, "enable", checkbox(list, "web"), "on");
        assertTrue(new CachePolicyAdapter().get("web").isEnabled());

        Document edit = tester.renderPage("cache/Policy/web");
        // The edit form shows the content types sorted, not in the order they were typed.
        assertTrue(edit.toString().contains("value=\"application/json,text/html\""));
        submit(edit, "save", "httpMethodGet", "on", "contentTypes", "text/plain", "timeout", "60");
        assertEquals(new HashSet<String>(Arrays.asList("text/plain")), new CachePolicyAdapter().get("web").getContentTypes());
        assertEquals(60, new CachePolicyAdapter().get("web").getCacheTimeout());

        list = tester.renderPage("cache/Policies");
        // Find is submitted with web still ticked, and the next assertion checks that this leaves
        // web enabled.
        list = submit(list, "find", checkbox(list, "web"), "on", "search", "", "searchScope", "");
        assertTrue("a search only searches", new CachePolicyAdapter().get("web").isEnabled());

        // New is submitted with web ticked; the list is then rendered afresh and delete is sent
        // with only all ticked, so web must survive.
        submit(list, "new", checkbox(list, "web"), "on");
        list = tester.renderPage("cache/Policies");
        list = submit(list, "delete", checkbox(list, "all"), "on");
        assertFalse(list.toString().contains(">all</a>"));
        assertEquals(null, new CachePolicyAdapter().get("all"));
        assertNotNull("a row no longer ticked is left alone", new CachePolicyAdapter().get("web"));
    }

    @Test
    public void refusesAPolicyWithoutMethods()
    {
        // With no method box ticked, creation is refused with a required-field message.
        assertTrue(create("none", "contentTypes", "text/html").toString().contains("This field is required."));
    }

    @Test
    public void keepsTheExpandedViewInACookie()
    {
        Document list = tester.renderPage("cache/Policies");
        // The expand and collapse links write true and false into the cookie named by
        // Policies.COOKIE_NAME.
        list = tester.clickLink(list.getRootElement().getElementByAttributeValue("href", "/cache/policies.expand"));
        assertEquals("true", COOKIES.get(Policies.COOKIE_NAME).getValue());
        list = tester.clickLink(list.getRootElement().getElementByAttributeValue("href", "/cache/policies.collapse"));
        assertEquals("false", COOKIES.get(Policies.COOKIE_NAME).getValue());
    }
}
