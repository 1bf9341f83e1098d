package com.ralreza.web.tapestry.pages;

import java.util.HashMap;
import java.util.Map;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the page tests: one Tapestry application for the class, rendering the responses to
 * submissions in the same request as the console does, over a data folder of its own.
 */
public abstract class PageTests
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    protected static PageTester tester;

    @BeforeClass
    public static void startTapestry()
    {
        System.setProperty("security.data.dir", folder.getRoot().getPath());
        System.setProperty("tapestry.suppress-redirect-from-action-requests", "true");
        tester = new PageTester("com.ralreza.web.tapestry", "app", "src/main/webapp");
    }

    @AfterClass
    public static void stopTapestry()
    {
        tester.shutdown();
    }

    /**
     * @return the control name of the check box on the row of the named link
     */
    protected static String checkbox(Document page, String linkText)
    {
        String markup = page.toString();
        String before = markup.substring(0, markup.indexOf(">" + linkText + "</a>"));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(checked[^\"]*)\"").matcher(before);
        String name = null;
        while (m.find())
        {
            name = m.group(1);
        }
        return name;
    }

    /**
     * Submits the page's form with a button and field values given in pairs.
     */
    protected static Document submit(Document page, String button, String... fields)
    {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i += 2)
        {
            values.put(fields[i], fields[i + 1]);
        }
        Element submit = page.getElementById(button);
        return tester.clickSubmit(submit, values);
    }
}
