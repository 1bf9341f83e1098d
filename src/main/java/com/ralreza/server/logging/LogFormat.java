package com.ralreza.server.logging;

/**
 * Names used in log and user messages.
 */
public final class LogFormat
{
    private LogFormat()
    {
    }

    /**
     * Returns the name of a class as messages show it: its simple name, or its full name when it
     * has none.
     *
     * @param c the class
     * @return the class name
     */
    public static String getClassName(Class<?> c)
    {
        String name = c.getSimpleName();
        // Anonymous classes have an empty simple name, so a name such as Outer$1 is shown instead.
        return name.isEmpty() ? c.getName() : name;
    }
}
