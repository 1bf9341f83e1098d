package com.ralreza.web.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralreza.server.AuditRecorder;
import com.ralreza.server.security.ssh.SshKey;
import com.ralreza.server.security.ssh.SshKeyManager;
import com.ralreza.web.forms.SshKeyGenerationForm;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SshKeyGenerationTest
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void dataFolder()
    {
        System.setProperty("security.data.dir", folder.getRoot().getPath());
    }

    private static StrutsCall generate(String name, String labels, String algorithm, int size, String passphrase, String confirmation)
            throws Exception
    {
        SshKeyGenerationForm form = new SshKeyGenerationForm();
        form.setName(name);
        form.setLabels(labels);
        form.setAlgorithm(algorithm);
        form.setKeySize(size);
        form.setPassphrase(passphrase);
        form.setConfirmPassphrase(confirmation);
        return new StrutsCall(new SshKeyGenerationAction(), null, form);
    }

    @Test
    public void generatesKeysAndRefusesBadInput() throws Exception
    {
        AuditRecorder audit = new AuditRecorder();
        try
        {
            assertEquals("success", generate("git deploy", "ci, build", "SSH2_RSA", 2048, "pass", "pass").forward);
            assertEquals("success", generate("legacy", "", "SSH2_DSA", 1024, "", "").forward);
        }
        finally
        {
            audit.close();
        }
        assertEquals(2, audit.messages.size());
        assertTrue(audit.messages.get(0).endsWith("\"git deploy\" added."));

        assertEquals("common.error.required", StrutsCall.keys(generate(" ", "", "SSH2_RSA", 2048, "", "").errors(), "name"));
        assertEquals("common.error.confirmPasswordWrong",
                StrutsCall.keys(generate("other", "", "SSH2_RSA", 2048, "a", "b").errors(), "confirmPassphrase"));
        assertEquals("common.msg", StrutsCall.keys(generate("other", "ok, ", "SSH2_RSA", 2048, "", "").errors(), "labels"));
        assertEquals("failure", generate("legacy", "", "SSH2_RSA", 2048, "", "").forward);

        SshKey[] keys = SshKeyManager.getInstance().getSshKeys();
        assertEquals(2, keys.length);
        assertEquals("git deploy", keys[0].getReferenceName());
        assertEquals(2048, keys[0].getSize());
        assertEquals("SSH2_DSA", keys[1].getType().name());
    }
}
