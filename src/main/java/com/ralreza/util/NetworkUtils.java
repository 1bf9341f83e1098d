package com.ralreza.util;

import java.util.regex.Pattern;

/**
 * Network address and port checks. No name is looked up.
 */
public final class NetworkUtils
{
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern NUMERIC = Pattern.compile("[\\d.]+");
    /**
     * At most 253 characters, with labels of 1 to 63 letters, digits or hyphens that neither start
     * nor end with a hyphen; one trailing dot is allowed.
     */
    private static final Pattern HOST_NAME = Pattern.compile(
            "(?=.{1,253}$)([a-zA-Z\\d]([a-zA-Z\\d-]{0,61}[a-zA-Z\\d])?)(\\.[a-zA-Z\\d]([a-zA-Z\\d-]{0,61}[a-zA-Z\\d])?)*\\.?");
    private static final int MAX_PORT = 65535;

    private NetworkUtils()
    {
    }

    /**
     * @param host an IP address or host name
     * @return whether it is a valid IPv4 address or, when it is not made of digits and dots alone,
     *         a valid host name
     */
    public static boolean isValidHost(String host)
    {
        if (host == null)
        {
            return false;
        }
        // Text of digits and dots alone must be an IPv4 address, so 1.2.3 and 123 are rejected
        // rather than taken as host names.
        if (NUMERIC.matcher(host).matches())
        {
            return isValidIpAddress(host);
        }
        return HOST_NAME.matcher(host).matches();
    }

    /**
     * @param port a port number
     * @return whether it lies from 1 to 65535
     */
    public static boolean isValidPort(int port)
    {
        return port > 0 && port <= MAX_PORT;
    }

    /**
     * @param port a port number as text
     * @return whether it is a number from 1 to 65535
     */
    public static boolean isValidPort(String port)
    {
        // At most five digits keeps parseInt from overflowing; signs, spaces and empty text fail
        // the pattern, and 99999 fails the range.
        return port != null && port.matches("\\d{1,5}") && isValidPort(Integer.parseInt(port));
    }

    /**
     * @param address an IP address
     * @return whether it is a valid IPv4 address
     */
    public static boolean isValidIpAddress(String address)
    {
        return address != null && IPV4.matcher(address).matches();
    }
}
