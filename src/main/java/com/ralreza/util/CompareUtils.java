package com.ralreza.util;

import java.util.Objects;

/**
 * Comparison helpers.
 */
public final class CompareUtils
{
    private CompareUtils()
    {
    }

    /**
     * @return whether both strings are null or equal
     */
    public static boolean isEqual(String a, String b)
    {
        // Null-safe: two nulls are equal, but a null and a string are not.
        return Objects.equals(a, b);
    }
}
