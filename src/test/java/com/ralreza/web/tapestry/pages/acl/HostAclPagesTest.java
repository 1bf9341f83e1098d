/*
 * Tests the host ACL policy pages through the PageTests tester, which all tests in the class share
 * along with one data folder. For that reason each test creates policies under names of its own.
 * The pages are driven as a user would: render the list, press buttons through submit, and check
 * the returned markup for groups, links, errors and list rows.
 */
package com.ralreza.web.tapestry.pages.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreza.web.tapestry.pages.PageTests;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.services.Session;
import org.junit.Test;

public class HostAclPagesTest extends PageTests
{
    /**
     * Opens the new-policy form from the list and submits it; the result is the list when the
     * policy is accepted, or the form with its errors when it is refused.
     */
    private static Document create(String name, String labels, String hosts)
    {
        Document page = submit(tester.renderPage("acl/host/Policies"), "new");
        return submit(page, "create", "name", name, "labels", labels, "hosts", hosts);
    }

    @Test
    public void createsGroupsSearchesEditsAndDeletesPolicies()
    {
        // Hosts are separated by newlines; a policy with no labels is grouped under the No labels
        // heading.
        Document list = create("office", "", "127.0.0.1\nexample.org");
        assertTrue(list.toString(), list.toString().contains("<h2>No labels</h2>"));
        list = create("lab", "red, blue", "10.0.0.1");
        String markup = list.toString();
        // Groups are ordered by label, so blue comes before red although red was typed first.
        assertTrue(markup.indexOf("<h2>blue</h2>") < markup.indexOf("<h2>red</h2>"));
        assertTrue(markup.contains("href=\"/webadmin/acl/host/Policy/lab\""));

        // A search hides policies that do not match; searching again with an empty term brings the
        // full list back.
        list = submit(list, "find", "search", "lab", "searchScope", "");
        assertFalse(list.toString().contains(">office</a>"));
        list = submit(list, "find", "search", "", "searchScope", "");

        Document edit = tester.renderPage("acl/host/Policy/office");
        // Saving replaces the host list, so the old host example.org disappears.
        list = submit(edit, "save", "labels", "", "hosts", "192.168.1.1");
        assertTrue(list.toString().contains("192.168.1.1"));
        assertFalse(list.toString().contains("example.org"));

        // checkbox finds the control name of the office row, and "on" checks it, so only that
        // policy is deleted.
        list = submit(list, "delete", checkbox(list, "office"), "on");
        assertFalse(list.toString().contains(">office</a>"));
        assertTrue(list.toString().contains(">lab</a>"));
        // Deleting with no row checked gives a message and deletes nothing.
        list = submit(list, "delete");
        assertTrue(list.toString().contains("Nothing is selected."));
    }

    @Test
    public void createsAPolicyFromAFormWhoseSessionWasLost()
    {
        Document page = submit(tester.renderPage("acl/host/Policies"), "new");
        // Every session attribute is cleared after the form is rendered, so the create below must
        // succeed from the submitted values alone.
        Session session = tester.getService(TestableRequest.class).getSession(false);
        for (String name : session.getAttributeNames())
        {
            session.setAttribute(name, null);
        }
        Document list = submit(page, "create", "name", "late", "labels", "", "hosts", "10.2.2.2");
        assertTrue(list.toString(), list.toString().contains(">late</a>"));
    }

    @Test
    public void refusesMissingAndInvalidHostsAndDuplicateNames()
    {
        assertTrue(create("empty", "", "").toString().contains("This field is required."));
        // Only the invalid host is named in the error, and the labels field keeps the value that
        // was typed.
        Document refused = create("bad", "internal,vpn", "bad host!\n10.1.1.1");
        assertTrue(refused.toString().contains("Not valid IP addresses or host names: bad host!"));
        assertEquals("internal,vpn", refused.getElementById("labels").getAttribute("value"));
        // Only hosts is overridden; the other values are taken from the refused form, so the
        // policy is created with its labels, and the vpn group appears.
        Document list = submit(refused, "create", "hosts", "10.1.1.1");
        assertTrue(list.toString().contains("<h2>vpn</h2>"));
        create("taken", "", "10.1.1.1");
        // A second create with a name already in use is refused with a message naming it.
        assertTrue(create("taken", "", "10.1.1.2").toString().contains("The name \"taken\" is already in use."));
    }
}
