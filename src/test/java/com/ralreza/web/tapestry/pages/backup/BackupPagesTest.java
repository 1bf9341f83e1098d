/*
 * Tests the backup policy pages through the shared PageTests tester and data folder, mostly with
 * the FTP_SERVER target. Pages are driven by submit and read through text, which folds the body
 * into plain words so that labels and errors can be matched as phrases. Stored values are checked
 * through BackupPolicyAdapter, and the FTP test button is checked against a FakeFtpServer started
 * for that test alone.
 */
package com.ralreza.web.tapestry.pages.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralreza.server.repository.BackupPolicyAdapter;
import com.ralreza.web.tapestry.pages.PageTests;

import org.apache.tapestry5.dom.Document;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class BackupPagesTest extends PageTests
{
    /**
     * 256 characters, one more than the 255 the username field accepts.
     */
    private static final String LONG = new String(new char[256]).replace('\0', 'u');

    /**
     * Renders the list, opens the new-policy form and submits it with the field pairs given.
     */
    private static Document create(String... fields)
    {
        return submit(submit(tester.renderPage("backup/Policies"), "new"), "create", fields);
    }

    @Test
    public void createsEditsWithoutRetypingThePasswordAndDeletesAnFtpPolicy() throws Exception
    {
        Document list = create("displayName", "nightly", "labels", "", "target", "FTP_SERVER", "server", "127.0.0.1",
                "username", "backup", "password", "s3cret", "directory", "backups/nightly");
        // The list row shows the name followed by the target's display label.
        assertTrue(text(list), text(list).contains(" nightly FTP server "));
        // The password is stored exactly as typed.
        assertEquals("s3cret", new BackupPolicyAdapter().get("nightly").getStoredPassword());

        Document edit = tester.renderPage("backup/Policy/nightly");
        // The edit form never shows the stored password; it shows the HIDDEN_PASSWORD placeholder
        // instead.
        assertTrue(edit.toString().contains("value=\"HIDDEN_PASSWORD\""));
        // Submitting the placeholder leaves the stored password as it was, while the other fields,
        // here the server, are updated.
        submit(edit, "save", "displayName", "nightly", "labels", "", "target", "FTP_SERVER", "server", "10.0.0.2",
                "username", "backup", "password", "HIDDEN_PASSWORD", "directory", "backups/nightly");
        assertEquals("10.0.0.2", new BackupPolicyAdapter().get("nightly").getServer());
        assertEquals("s3cret", new BackupPolicyAdapter().get("nightly").getStoredPassword());

        list = tester.renderPage("backup/Policies");
        // checkbox finds the row's check box by its link text, and "on" checks it.
        list = submit(list, "delete", checkbox(list, "nightly"), "on");
        assertFalse(text(list).contains(" nightly "));
    }

    @Test
    public void testsTheFtpLoginAndDirectoryOfTheForm()
    {
        // The fake server has user backup with home directory /, so the relative directory
        // backups/nightly in the form names the directory added below.
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(21);
        ftp.addUserAccount(new UserAccount("backup", "s3cret", "/"));
        ftp.setFileSystem(new UnixFakeFileSystem());
        ftp.getFileSystem().add(new DirectoryEntry("/backups/nightly"));
        ftp.start();
        try
        {
            // The policy is stored first so its edit page exists, and that page's test button can
            // use the stored password.
            create("displayName", "tested", "labels", "", "target", "FTP_SERVER", "server", "127.0.0.1", "username", "backup",
                    "password", "s3cret", "directory", "backups/nightly");
            Document edit = tester.renderPage("backup/Policy/tested");
            // The values come in pairs, so index 5 is the server value and index 9 the password
            // value.
            String[] fields = {"displayName", "tested", "target", "FTP_SERVER", "server", "127.0.0.1", "username", "backup",
                    "password", "HIDDEN_PASSWORD", "directory", "backups/nightly"};
            // The test succeeds with the placeholder, so the stored password is the one used to
            // log in.
            String page = text(submit(edit, "test", fields));
            assertTrue(page, page.contains("The FTP server accepted the login and the directory."));

            // A wrong password makes the login fail, and the page shows the exception type.
            fields[9] = "wrong";
            assertTrue(text(submit(edit, "test", fields)).contains("The test failed: FtpLoginException"));

            // An invalid server is caught by validation, so no connection is tried and no test
            // failure is shown.
            fields[5] = "bad host!";
            page = text(submit(edit, "test", fields));
            assertTrue(page.contains("Server Not a valid IP address or host name."));
            assertFalse(page.contains("The test failed"));
        }
        finally
        {
            // Stopping in finally frees the port even when an assertion fails.
            ftp.stop();
        }
    }

    @Test
    public void refusesWhatTheTargetNeedsAndShowsItsBlock()
    {
        // text places each field's label before its error, which is why the checks read "Name This
        // field is required.".
        String page = text(create("displayName", "", "target", "FTP_SERVER", "server", "", "username", "", "password", "",
                "directory", ""));
        assertTrue(page, page.contains("Name This field is required."));
        assertTrue(page.contains("Server This field is required."));
        assertTrue(page.contains("User This field is required."));

        // One submission produces three errors at once: the server, the username over 255
        // characters and the directory that cannot form a URL.
        page = text(create("displayName", "b1", "target", "FTP_SERVER", "server", "bad host!", "username", LONG, "password", "",
                "directory", "bad dir"));
        assertTrue(page, page.contains("Server Not a valid IP address or host name."));
        assertTrue(page.contains("At most 255 characters."));
        assertTrue(page.contains("The directory \"bad dir\" does not make a valid URL."));

        // Each other target is given only a name, and its own block must report its missing policy
        // choice.
        for (String[] target : new String[][]{{"SFTP_SERVER", "SFTP remote policy This field is required."},
                {"AMAZON_S3", "Amazon S3 remote policy This field is required."}, {"DATABASE", "Database policy This field is required."}})
        {
            page = text(create("displayName", "b2", "target", target[0]));
            assertTrue(page, page.contains(target[1]));
        }
    }

    @Test
    public void changingTheTargetShowsItsBlock()
    {
        Document page = submit(tester.renderPage("backup/Policies"), "new");
        assertNotNull(page.getElementById("server"));
        // The link changes the target to AMAZON_S3 and re-renders the form, so the bucket field
        // appears and the FTP server field is removed.
        page = tester.clickLink(page.getRootElement().element("a", "href", "/backup/policy.target:change?t:selectvalue=AMAZON_S3"));
        assertNotNull(page.getElementById("amazonS3Bucket"));
        assertEquals(null, page.getElementById("server"));
        // An empty selectvalue shows neither target block, while the target chooser stays on the
        // page.
        page = tester.clickLink(page.getRootElement().element("a", "href", "/backup/policy.target:change?t:selectvalue="));
        assertNotNull(page.getElementById("target"));
        assertEquals(null, page.getElementById("amazonS3Bucket"));
    }
}
