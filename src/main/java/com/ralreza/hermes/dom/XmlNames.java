package com.ralreza.hermes.dom;

import java.util.regex.Pattern;

/**
 * XML 1.0 name rules.
 */
public final class XmlNames {

    private static final String NAME_START_CHAR = "A-Z_a-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF\\u0370-\\u037D"
            + "\\u037F-\\u1FFF\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD"
            + "\\x{10000}-\\x{EFFFF}";
    private static final String NAME_CHAR = NAME_START_CHAR + "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040";
    /**
     * A name without any colon, used on each side of a qualified name.
     */
    private static final String NC_NAME = "[" + NAME_START_CHAR + "][" + NAME_CHAR + "]*";

    /**
     * A colon may appear anywhere in a name, first or repeated, as in ":a:b".
     */
    private static final Pattern NAME = Pattern.compile("[:" + NAME_START_CHAR + "][:" + NAME_CHAR + "]*");
    /**
     * At most one colon, never first or last: "p:a" matches, ":a" and "p:a:b" do not.
     */
    private static final Pattern QUALIFIED_NAME = Pattern.compile(NC_NAME + "(:" + NC_NAME + ")?");

    private XmlNames() {
    }

    /**
     * @return whether the string is an XML name
     */
    public static boolean isName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /**
     * @return whether the string is a qualified name: a local name, or a prefix and a local name
     *         joined by one colon
     */
    public static boolean isQualifiedName(String name) {
        return name != null && QUALIFIED_NAME.matcher(name).matches();
    }
}
