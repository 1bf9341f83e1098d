package com.ralreza.util;

import java.util.Objects;

/**
 * Comparison helpers.
 */
public final class qA
{
    private qA()
    {
    }

    /**
     * @return whether both strings are null or equal
     */
    public static boolean B(String a, String b)
    {
        return Objects.equals(a, b);
    }
}
