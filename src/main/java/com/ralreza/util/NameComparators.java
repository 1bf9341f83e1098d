package com.ralreza.util;

import java.util.Comparator;

/**
 * Orders names.
 */
public final class NameComparators
{
    /**
     * Orders names alphabetically, ignoring case.
     */
    public static final Comparator<String> CASE_INSENSITIVE = String.CASE_INSENSITIVE_ORDER;

    /**
     * Holds constants only; String.CASE_INSENSITIVE_ORDER ignores locale and throws on a null
     * name.
     */
    private NameComparators()
    {
    }
}
