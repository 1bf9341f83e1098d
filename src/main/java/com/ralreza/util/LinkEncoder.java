package com.ralreza.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding of link parameters.
 */
public final class LinkEncoder
{
    private LinkEncoder()
    {
    }

    /**
     * Encodes parameters for the query string of a link.
     *
     * @param params the parameters
     * @return the encoded parameters
     */
    public static String[] encodeQueryParams(String[] params)
    {
        // The result has the same length and order as the input.
        String[] encoded = new String[params.length];
        for (int i = 0; i < params.length; i++)
        {
            encoded[i] = encode(params[i]);
        }
        return encoded;
    }

    /**
     * Encodes parameters for the path of a /webadmin link, where a space is %20 and not +.
     *
     * @param params the parameters
     * @return the encoded parameters
     */
    public static String[] encodePathParams(String[] params)
    {
        String[] encoded = encodeQueryParams(params);
        for (int i = 0; i < encoded.length; i++)
        {
            // URLEncoder writes a space as + and a literal plus as %2B, so every + left stands for
            // a space. For example, "a b+c" becomes a+b%2Bc, then a%20b%2Bc.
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
    public static String encode(String param)
    {
        // The parameter is percent-encoded from its UTF-8 bytes. This Charset overload throws no
        // checked exception, and a null parameter throws NullPointerException.
        return URLEncoder.encode(param, StandardCharsets.UTF_8);
    }
}
