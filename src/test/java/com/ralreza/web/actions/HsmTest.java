/*
 * Tests the HSM login action, the HSM object-list action and the LunaUtils helpers against a
 * PKCS12 token file. start builds that file's contents once with the JDK keytool, sets the system
 * properties the program reads and initialises CryptoManager for the whole class. Before each
 * test, freshToken copies the untouched store over the token file and logs out, so every test
 * begins with the same two objects and no open session, whatever an earlier test imported or
 * deleted. Actions run through StrutsCall, and the results are read from the forms they fill and
 * the errors and messages they save in the request.
 */
package com.ralreza.web.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralreza.server.security.crypto.CryptoManager;
import com.ralreza.server.security.hsm.HsmManager;
import com.ralreza.server.security.hsm.LunaHsmPolicy;
import com.ralreza.server.security.hsm.luna.LunaUtils;
import com.ralreza.server.security.pki.PKIManager;
import com.ralreza.web.forms.HsmLoginForm;
import com.ralreza.web.forms.LunaObjectListForm;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.List;

import org.apache.struts.action.ActionMessages;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HsmTest
{
    /**
     * Serves as the keytool store password and as the partition password, so a login with it is
     * the only one expected to succeed.
     */
    private static final String PASSWORD = "secret123";

    /**
     * A class rule creates the folder before start runs and deletes it after the last test, so the
     * stores made in start last for every test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * The keystore exactly as keytool left it; only freshToken reads it, so it always holds the
     * gateway key pair and the partner-ca certificate.
     */
    private static File made;
    /**
     * The file named by luna.keystore.file, which the tests read back to see what an action
     * changed.
     */
    private static File token;

    /**
     * Makes, with keytool, a token file with a key pair and a trusted certificate, and starts the
     * program with the Luna HSM on.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        made = new File(folder.getRoot(), "made.p12");
        token = new File(folder.getRoot(), "luna.p12");
        File partner = new File(folder.getRoot(), "partner.p12");
        File cer = new File(folder.getRoot(), "partner.cer");
        keytool("-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=gateway", "-keystore", made.getPath());
        keytool("-genkeypair", "-alias", "partner", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=partner", "-keystore", partner.getPath());
        // The partner certificate is exported and imported into made under partner-ca, so made
        // ends with two entries: a key pair and a trusted certificate, which are the two objects
        // the list shows later.
        keytool("-exportcert", "-alias", "partner", "-file", cer.getPath(), "-keystore", partner.getPath());
        keytool("-importcert", "-noprompt", "-alias", "partner-ca", "-file", cer.getPath(), "-keystore", made.getPath());

        // The properties are set before contextInitialized so they are in place when it runs; the
        // event argument is null because no servlet container is present.
        System.setProperty("security.data.dir", folder.newFolder("data").getPath());
        System.setProperty("security.keystore.type", "Luna");
        System.setProperty("luna.partition.password", PASSWORD);
        System.setProperty("luna.keystore.file", token.getPath());
        new CryptoManager().contextInitialized(null);
    }

    /**
     * Runs the keytool of the running JDK with the given arguments, always adding PKCS12 and
     * PASSWORD so every store here opens the same way.
     */
    private static void keytool(String... args) throws Exception
    {
        List<String> command = new java.util.ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/keytool");
        command.addAll(java.util.Arrays.asList(args));
        command.addAll(java.util.Arrays.asList("-storetype", "PKCS12", "-storepass", PASSWORD));
        // Error output is merged into standard output, and waitFor blocks until keytool exits; any
        // exit code but 0 fails start, and with it the whole class.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }

    @AfterClass
    public static void stop()
    {
        // Undoes the HSM keystore type and ends any session the last test left open.
        System.clearProperty("security.keystore.type");
        LunaUtils.logout();
    }

    @Before
    public void freshToken() throws Exception
    {
        // REPLACE_EXISTING is needed because the token file exists after the first test; the copy
        // undoes deletes and imports from earlier tests.
        Files.copy(made.toPath(), token.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Each test starts logged out; lunaUtilsRules depends on this when it expects isLoggedIn
        // to be false.
        LunaUtils.logout();
    }

    /**
     * Fills a login form and runs HsmLoginAction with the mapping parameter authenticate.
     */
    private static StrutsCall login(String label, String password) throws Exception
    {
        HsmLoginForm form = new HsmLoginForm();
        form.setTokenLabel(label);
        form.setPassword(password);
        return new StrutsCall(new HsmLoginAction(), "authenticate", form);
    }

    @Test
    public void loginListsTheSlotRefusesBadInputAndStoresTheCredentials() throws Exception
    {
        HsmLoginForm form = new HsmLoginForm();
        // With a null parameter the action only fills the form, here with the HSM mode flag and
        // the slot list.
        new StrutsCall(new HsmLoginAction(), null, form);
        assertTrue(form.isLuna());
        assertEquals("partition1 (slot 1)", form.getLunaHsmSlotList().get(0).getDisplayName());

        // A label of only white space counts as blank, and the error is keyed to the tokenLabel
        // field.
        assertEquals("hsmLogin.tokenLabel.blank", StrutsCall.keys(login(" ", PASSWORD).errors(), "tokenLabel"));
        assertEquals("hsmLogin.password.blank", StrutsCall.keys(login("partition1", "").errors(), "password"));
        // A wrong password forwards to failure with a global error and leaves no session open.
        StrutsCall wrong = login("partition1", "wrong");
        assertEquals("failure", wrong.forward);
        assertEquals("hsmLogin.error.invalidLogin", StrutsCall.keys(wrong.errors(), ActionMessages.GLOBAL_MESSAGE));
        assertFalse(LunaUtils.isLoggedIn());

        StrutsCall right = login("partition1", PASSWORD);
        assertEquals("success", right.forward);
        // keys joins the global message keys in order, so both messages must be present and in
        // this order.
        assertEquals("hsmLogin.lunaLoginUpdated hsmLogin.shuttingdown", StrutsCall.keys(right.messages(), ActionMessages.GLOBAL_MESSAGE));
        // The accepted label and password are kept in the HSM policy, which is what a restart logs
        // in with.
        LunaHsmPolicy policy = HsmManager.getInstance().getLunaHsmPolicy();
        assertEquals("partition1", policy.getTokenLabel());
        assertEquals(PASSWORD, policy.getTokenPassword());

        // Started again, the program logs in with the stored credentials and lists the token.
        LunaUtils.logout();
        new CryptoManager().contextInitialized(null);
        LunaObjectListForm list = new LunaObjectListForm();
        new StrutsCall(new LunaObjectListAction(), null, list);
        // Two objects: the gateway key pair and the partner-ca certificate made in start.
        assertEquals(2, list.getLunaCurrentObjectCount());
        LunaObjectListForm.LunaObject key = list.getList().get(0);
        assertEquals("gateway", key.getAlias());
        assertEquals("Key pair", key.getType());
        assertEquals(2048, key.getKeySize());
        // Not yet imported, so the key pair is still offered for import.
        assertTrue(key.isImportable());
        assertEquals("X.509 certificate", list.getList().get(1).getType());
    }

    @Test
    public void importedObjectsAreInUseAndCannotBeDeleted() throws Exception
    {
        // The session is opened directly rather than through the login action.
        LunaUtils.login("partition1", PASSWORD);
        LunaObjectListForm form = new LunaObjectListForm();
        form.setSelected(new String[]{"gateway"});
        new StrutsCall(new LunaObjectListAction(), "import", form);
        assertTrue(PKIManager.getInstance().containsAlias("gateway"));
        // Once imported, the same row is no longer importable and carries a message explaining why
        // it cannot be deleted.
        assertFalse(form.getList().get(0).isImportable());
        assertEquals("The key is used by the system.", form.getList().get(0).getDeleteableMessage());

        form = new LunaObjectListForm();
        form.setSelected(new String[]{"gateway", "partner-ca"});
        // The delete keeps gateway, refused with a global error, and removes partner-ca, so one
        // row remains.
        StrutsCall delete = new StrutsCall(new LunaObjectListAction(), "delete", form);
        assertEquals("lunaObjectList.cannotDeleteUsedBySystem", StrutsCall.keys(delete.errors(), ActionMessages.GLOBAL_MESSAGE));
        assertEquals(1, form.getList().size());
        // The token file is loaded directly to confirm the delete reached the file and not only
        // the list.
        KeyStore file = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(token))
        {
            file.load(in, PASSWORD.toCharArray());
        }
        assertTrue(file.containsAlias("gateway"));
        assertFalse(file.containsAlias("partner-ca"));
    }

    @Test
    public void lunaUtilsRules() throws Exception
    {
        assertTrue(LunaUtils.isSupportedType("LUNASIM"));
        assertFalse(LunaUtils.isSupportedType("JCEKS"));
        assertTrue(LunaUtils.isLunaType("luna"));
        // isLunaType answers false for some names and throws IllegalArgumentException for JKS, so
        // a caller cannot treat it as a plain yes-or-no test for any type name.
        assertFalse(LunaUtils.isLunaType("Luna1_3"));
        try
        {
            LunaUtils.isLunaType("JKS");
            fail("JKS was taken for a Luna type");
        }
        catch (IllegalArgumentException e)
        {
            // expected
        }
        assertTrue(LunaUtils.usingLunaProvider());
        assertFalse(LunaUtils.isLoggedIn());
        try
        {
            // Counting objects needs an open session and throws ProviderException without one.
            LunaUtils.getCurrentObjectCount();
            fail("the token counted its objects before a login");
        }
        catch (ProviderException e)
        {
            // expected
        }
        // Logs in by slot number, the slot the list shows as slot 1, rather than by token label.
        LunaUtils.login(1, PASSWORD);
        assertTrue(LunaUtils.isLoggedIn());
    }
}
