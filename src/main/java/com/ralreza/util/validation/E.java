package com.ralreza.util.validation;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks of values that name resources.
 */
public final class E
{
    /**
     * The URL check.
     */
    public static final E M = new E();

    private E()
    {
    }

    /**
     * @param url a URL
     * @throws URISyntaxException if it is no well-formed URI with a valid server part
     */
    public void B(String url) throws URISyntaxException
    {
        new URI(url).parseServerAuthority();
    }
}
