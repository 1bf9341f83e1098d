package com.ralreza.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding of link parameters.
 */
public final class PA
{
    private PA()
    {
    }

    /**
     * Encodes parameters for the query string of a link.
     *
     * @param params the parameters
     * @return the encoded parameters
     */
    public static String[] A(String[] params)
    {
        String[] encoded = new String[params.length];
        for (int i = 0; i < params.length; i++)
        {
            encoded[i] = A(params[i]);
        }
        return encoded;
    }

    /**
     * Encodes parameters for the path of a /webadmin link, where a space is %20 and not +.
     *
     * @param params the parameters
     * @return the encoded parameters
     */
    public static String[] B(String[] params)
    {
        String[] encoded = A(params);
        for (int i = 0; i < encoded.length; i++)
        {
            encoded[i] = encoded[i].replace("+", "%20");
        }
        return encoded;
    }

    /**
     * Encodes one parameter for a query string.
     *
     * @param param the parameter
     * @return the encoded parameter
     */
    public static String A(String param)
    {
        return URLEncoder.encode(param, StandardCharsets.UTF_8);
    }
}
