package com.ralreza.util;

import java.util.Comparator;

/**
 * Orders names.
 */
public final class L
{
    /**
     * Orders names alphabetically, ignoring case.
     */
    public static final Comparator<String> A = String.CASE_INSENSITIVE_ORDER;

    private L()
    {
    }
}
