/*
 * Pins down the small validation, blank-test and encoding helpers in com.ralreza.util with chosen
 * good and bad inputs, including edge values.
 */
package com.ralreza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class UtilRulesTest
{
    @Test
    public void hostsAddressesAndPorts()
    {
        for (String good : new String[]{"127.0.0.1", "example.org", "gateway-1", "a.b.c."})
        {
            assertTrue(good, NetworkUtils.isValidHost(good));
        }
        // Rejected: a space, an octet above 255, only three numeric parts, a label starting with a
        // hyphen, empty and null; a trailing dot was accepted above.
        for (String bad : new String[]{"bad host!", "256.1.1.1", "1.2.3", "-a.org", "", null})
        {
            assertFalse(String.valueOf(bad), NetworkUtils.isValidHost(bad));
        }
        assertTrue(NetworkUtils.isValidIpAddress("10.0.0.255"));
        assertFalse(NetworkUtils.isValidIpAddress("example.org"));
        // Ports are valid from 1 to 65535 inclusive; the string overload also rejects non-digits
        // and null.
        assertTrue(NetworkUtils.isValidPort(1) && NetworkUtils.isValidPort(65535));
        assertFalse(NetworkUtils.isValidPort(0) || NetworkUtils.isValidPort(65536));
        assertTrue(NetworkUtils.isValidPort("8080"));
        assertFalse(NetworkUtils.isValidPort("0") || NetworkUtils.isValidPort("70000") || NetworkUtils.isValidPort("80a") || NetworkUtils.isValidPort(null));
    }

    @Test
    public void blankTestsAndJoining()
    {
        // The casts select the CharSequence overload, while the later calls use the String one.
        assertTrue(StringUtils.isBlank((CharSequence) " \t"));
        assertTrue(StringUtils.isBlank((CharSequence) null));
        assertFalse(StringUtils.isBlank((CharSequence) " x "));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isBlank(" ") && StringUtils.isBlank(null));
        // clean turns null into an empty string instead of failing.
        assertEquals("", StringUtils.clean(null));
        assertEquals("a", StringUtils.normalizeName(" a "));
        assertEquals("a,b", StringUtils.join(Arrays.asList("a", "b")));
    }

    @Test
    public void urlEncoding()
    {
        // encode uses form encoding with space as +, path parameters use %20 and also encode the
        // slash as %2F so it cannot split a path, and query parameters keep +.
        assertEquals("a+b%26c", LinkEncoder.encode("a b&c"));
        assertArrayEquals(new String[]{"a%20b", "c%2Fd"}, LinkEncoder.encodePathParams(new String[]{"a b", "c/d"}));
        assertArrayEquals(new String[]{"a+b"}, LinkEncoder.encodeQueryParams(new String[]{"a b"}));
    }
}
