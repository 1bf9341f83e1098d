package com.ralreza.util;

import java.util.Collection;

/**
 * String helpers.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Normalises a name: surrounding white space is removed.
     *
     * @param name the name, or null
     * @return the trimmed name, or null
     */
    public static String normalizeName(String name)
    {
        return trim(name);
    }

    /**
     * @param s a character sequence, or null
     * @return whether it is null or holds only white space
     */
    public static boolean isBlank(CharSequence s)
    {
        // Null and the empty sequence both count as blank.
        if (s != null)
        {
            for (int i = 0; i < s.length(); i++)
            {
                // Uses Character.isWhitespace, whose set differs from what String.trim removes
                // (characters up to U+0020).
                if (!Character.isWhitespace(s.charAt(i)))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @param s a string, or null
     * @return whether it is null or empty
     */
    public static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    /**
     * @param s a string, or null
     * @return the string without surrounding white space, or null
     */
    public static String trim(String s)
    {
        return s == null ? null : s.trim();
    }

    /**
     * @param s a string, or null
     * @return the string without surrounding white space, or the empty string for null
     */
    public static String clean(String s)
    {
        // Unlike trim, this never returns null, so callers can chain further string calls.
        return s == null ? "" : s.trim();
    }

    /**
     * @param s a string, or null
     * @return whether it is null or holds only white space
     */
    public static boolean isBlank(String s)
    {
        // The cast selects the CharSequence overload; without it this method would call itself.
        return isBlank((CharSequence) s);
    }

    /**
     * Joins the elements of a collection with commas, the form {@link com.ralreza.web.WebUtils#getLabelList(String)}
     * reads back.
     *
     * @param c the collection
     * @return the joined elements
     */
    public static String join(Collection<?> c)
    {
        StringBuilder sb = new StringBuilder();
        // A null collection throws; null elements are written as null, and an element holding a
        // comma reads back as two labels.
        for (Object o : c)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(o);
        }
        // An empty collection gives the empty string, which getLabelList reads back as null.
        return sb.toString();
    }
}
