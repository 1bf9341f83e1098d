/*
 * Checks the validation of SftpRemotePolicy's remote address and port, and how
 * NetworkPolicy.genUpgradeName shortens long names. refused runs a change and demands a
 * ValidationException with an exact message.
 */
package com.ralreza.server.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralreza.server.ValidationException;
import com.ralreza.server.listener.sftp.SftpRemotePolicy;

import org.junit.Test;

public class NetworkPolicyTest
{
    private static void refused(String expected, ThrowingRunnable change)
    {
        try
        {
            change.run();
            fail("accepted: " + expected);
        }
        catch (ValidationException e)
        {
            assertEquals(expected, e.getMessage());
        }
    }

    /**
     * Like Runnable but allowed to throw the checked ValidationException the setters declare.
     */
    private interface ThrowingRunnable
    {
        void run() throws ValidationException;
    }

    @Test
    public void remoteAddressAndPortRules() throws Exception
    {
        SftpRemotePolicy policy = new SftpRemotePolicy();
        policy.setRemoteServerIp("sftp.example.org");
        assertEquals("sftp.example.org", policy.getRemoteServerIp());
        refused("The server address is required.", () -> policy.setRemoteServerIp(" "));
        refused("The server address is not a valid IP address or host name.", () -> policy.setRemoteServerIp("bad host!"));
        // Setting security.address.check to false turns the host check off; the property is
        // cleared in finally so later tests validate again.
        System.setProperty("security.address.check", "false");
        try
        {
            policy.setRemoteServerIp("bad host!");
            assertEquals("bad host!", policy.getRemoteServerIp());
        }
        finally
        {
            System.clearProperty("security.address.check");
        }

        // The port can be set from a string, which is parsed to an int.
        policy.setRemoteServerPort("8022");
        assertEquals(8022, policy.getRemoteServerPort());
        refused("The port must be a number from 1 to 65535.", () -> policy.setRemoteServerPort(0));
        refused("The port must be a number from 1 to 65535.", () -> policy.setRemoteServerPort("70000"));
        refused("The port must be a number from 1 to 65535.", () -> policy.setRemoteServerPort("x"));
        // The three refused ports left the earlier 8022 in place.
        assertEquals(8022, policy.getRemoteServerPort());
    }

    @Test
    public void upgradeNamesOfLongNamesAreTruncatedWithTheirHash()
    {
        String name = "proxy-policy-for-the-partner-gateway-cvgbfpcg-xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
        // The expected value keeps the first 71 characters, then -DCA7 and the suffix, 79
        // characters in all; a short name just gets the suffix appended.
        assertEquals(name.substring(0, 71) + "-DCA7-v2", NetworkPolicy.genUpgradeName(name, "-v2"));
        assertEquals("short-v2", NetworkPolicy.genUpgradeName("short", "-v2"));
    }
}
