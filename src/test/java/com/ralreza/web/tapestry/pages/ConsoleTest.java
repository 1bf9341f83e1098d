/*
 * Starts one Tapestry PageTester for the class, using the application name read from web.xml, and
 * tests two things: the JSON that NavigationPages returns and the validation and storage of the
 * DestinationForm page. This class adds no servlet module and sets no data folder. The form test
 * chains submissions, each sent from the page the previous one returned, so the value persisted by
 * an earlier step is what a later refused step must leave alone.
 */
package com.ralreza.web.tapestry.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.test.PageTester;
import org.apache.tapestry5.util.TextStreamResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleTest
{
    private static PageTester tester;

    @BeforeClass
    public static void start() throws Exception
    {
        tester = new PageTester("com.ralreza.web.tapestry", PageTests.appName(), "src/main/webapp");
    }

    @AfterClass
    public static void stop()
    {
        tester.shutdown();
    }

    @Test
    public void navigationListsTheMenusOfTheRoot() throws Exception
    {
        // The page is created and activated directly, outside the tester, and its response is cast
        // to read the stream.
        TextStreamResponse response = (TextStreamResponse) new NavigationPages().onActivate(null);
        assertTrue(response.getContentType().startsWith("application/json"));
        try (InputStream in = response.getStream())
        {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The JSON is passed as the message so a failure shows it; the prefix checks the first
            // two root menus and their order.
            assertTrue(json, json.startsWith("{\"root\":[{\"name\":\"Keys\"},{\"name\":\"HSM\"}"));
        }
    }

    @Test
    public void destinationIsRequiredInItsModeOnlyAndStoredOnlyWhenValid()
    {
        Document page = tester.renderPage("DestinationForm");
        // In the non-dynamic mode an empty destination is refused, the attribute is ignored, and
        // nothing is stored.
        page = submit(page, "false", "", "ignored");
        assertTrue(page.toString(), page.toString().contains("This field is required."));
        assertEquals("", page.getElementById("stored").getChildMarkup());

        page = submit(page, "false", "queue1", "");
        assertFalse(page.toString().contains("This field is required."));
        // A valid submission stores the destination, and the persisted value shows on the page.
        assertEquals("queue1", page.getElementById("stored").getChildMarkup());

        // In the dynamic mode the attribute is the required field; the refused submission keeps
        // queue1 as the stored value.
        page = submit(page, "true", "", "");
        assertTrue(page.toString().contains("This field is required."));
        assertEquals("queue1", page.getElementById("stored").getChildMarkup());

        page = submit(page, "true", "", "department");
        assertEquals("department", page.getElementById("stored").getChildMarkup());
    }

    /**
     * Fills the three fields and submits the element with id form, returning the page Tapestry
     * renders next.
     */
    private static Document submit(Document page, String dynamic, String destination, String attribute)
    {
        Map<String, String> values = new HashMap<String, String>();
        values.put("destinationDynamic", dynamic);
        values.put("destination", destination);
        values.put("attribute", attribute);
        return tester.submitForm(page.getElementById("form"), values);
    }
}
