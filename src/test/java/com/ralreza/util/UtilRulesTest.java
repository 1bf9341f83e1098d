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
            assertTrue(good, wA.M(good));
        }
        for (String bad : new String[]{"bad host!", "256.1.1.1", "1.2.3", "-a.org", "", null})
        {
            assertFalse(String.valueOf(bad), wA.M(bad));
        }
        assertTrue(wA.V("10.0.0.255"));
        assertFalse(wA.V("example.org"));
        assertTrue(wA.A(1) && wA.A(65535));
        assertFalse(wA.A(0) || wA.A(65536));
        assertTrue(wA.G("8080"));
        assertFalse(wA.G("0") || wA.G("70000") || wA.G("80a") || wA.G(null));
    }

    @Test
    public void blankTestsAndJoining()
    {
        assertTrue(StringUtils.B((CharSequence) " \t"));
        assertTrue(StringUtils.B((CharSequence) null));
        assertFalse(StringUtils.B((CharSequence) " x "));
        assertTrue(StringUtils.B(""));
        assertFalse(StringUtils.B(" "));
        assertTrue(StringUtils.isBlank(" ") && StringUtils.N(null));
        assertEquals("", StringUtils.clean(null));
        assertEquals("a", StringUtils.I(" a "));
        assertEquals("a,b", StringUtils.A(Arrays.asList("a", "b")));
    }

    @Test
    public void urlEncoding()
    {
        assertEquals("a+b%26c", PA.A("a b&c"));
        assertArrayEquals(new String[]{"a%20b", "c%2Fd"}, PA.B(new String[]{"a b", "c/d"}));
        assertArrayEquals(new String[]{"a+b"}, PA.A(new String[]{"a b"}));
    }
}
