package com.ralreza.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about the system the program runs on.
 */
public final class SystemUtil
{
    private SystemUtil()
    {
    }

    /**
     * @return the setting security.system.name, by default the host name
     */
    public static String getSystemName()
    {
        // A set property wins even when empty; only an absent one falls back.
        String name = System.getProperty("security.system.name");
        if (name == null)
        {
            try
            {
                // Looked up on every call; nothing is cached.
                name = InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e)
            {
                name = "localhost";
            }
        }
        return name;
    }

    /**
     * @return the setting security.appliance: whether the program runs on the gateway appliance,
     *         false by default
     */
    public static boolean isAppliance()
    {
        // True only when the property equals true, ignoring case.
        return Boolean.getBoolean("security.appliance");
    }
}
