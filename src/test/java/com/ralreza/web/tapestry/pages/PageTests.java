package com.ralreza.web.tapestry.pages;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.Contribute;
import org.apache.tapestry5.ioc.services.ServiceOverride;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the page tests: one Tapestry application for the class, with the console's module and
 * its redirect after each submission, over a data folder of its own.
 */
public abstract class PageTests
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    protected static PageTester tester;

    /**
     * The cookies the pages set through the servlet response, which their servlet requests send.
     */
    protected static final Map<String, Cookie> COOKIES = new HashMap<String, Cookie>();

    /**
     * Gives the pages the servlet request and response that PageTester lacks: cookies only.
     */
    public static final class ServletModule
    {
        @Contribute(ServiceOverride.class)
        public static void overrideServlet(MappedConfiguration<Class, Object> configuration)
        {
            // getCookies returns every stored cookie, and every other request method returns null.
            configuration.add(HttpServletRequest.class, Proxy.newProxyInstance(PageTests.class.getClassLoader(),
                    new Class<?>[]{HttpServletRequest.class},
                    (proxy, method, args) -> "getCookies".equals(method.getName()) ? COOKIES.values().toArray(new Cookie[0]) : null));
            configuration.add(HttpServletResponse.class, Proxy.newProxyInstance(PageTests.class.getClassLoader(),
                    new Class<?>[]{HttpServletResponse.class}, (proxy, method, args) ->
                    {
                        if ("addCookie".equals(method.getName()))
                        {
                            // Keyed by name, so setting a cookie again replaces the earlier one.
                            COOKIES.put(((Cookie) args[0]).getName(), (Cookie) args[0]);
                        }
                        return null;
                    }));
        }
    }

    /**
     * @return the name of the Tapestry filter in the console's web.xml, which names the module
     *         that Tapestry loads
     */
    public static String appName() throws Exception
    {
        String webXml = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/web.xml")), StandardCharsets.UTF_8);
        // Takes the first filter name in the file. With none, group throws IllegalStateException.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<filter-name>(.*?)</filter-name>").matcher(webXml);
        m.find();
        return m.group(1);
    }

    @BeforeClass
    public static void startTapestry() throws Exception
    {
        // Set before the tester starts, so the module opens over this class's folder.
        System.setProperty("security.data.dir", folder.getRoot().getPath());
        tester = new PageTester("com.ralreza.web.tapestry", appName(), "src/main/webapp", ServletModule.class);
    }

    @AfterClass
    public static void stopTapestry()
    {
        tester.shutdown();
    }

    /**
     * @return the text of the page's body, its white space folded
     */
    protected static String text(Document page)
    {
        String markup = page.toString();
        // Scripts are removed before tags so their code does not show as text. Tags become spaces
        // and runs of white space fold into one, so "<td>Name</td><td>x</td>" reads " Name x ". A
        // page without "<body" throws.
        return markup.substring(markup.indexOf("<body")).replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ")
                .replaceAll("\\s+", " ");
    }

    /**
     * @return the control name of the check box on the row of the named link
     */
    protected static String checkbox(Document page, String linkText)
    {
        String markup = page.toString();
        // The last "checked" control before the link is the one on its row. The result is null
        // when there is none, and a missing link text throws.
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
        // Fields come as name, value pairs, and an odd count throws.
        for (int i = 0; i < fields.length; i += 2)
        {
            values.put(fields[i], fields[i + 1]);
        }
        Element submit = page.getElementById(button);
        return tester.clickSubmit(submit, values);
    }
}
