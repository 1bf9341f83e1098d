package com.ralreza.util.validation;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks of values that name resources.
 */
public final class ResourceValidator
{
    /**
     * The URL check.
     */
    public static final ResourceValidator URL = new ResourceValidator();

    private ResourceValidator()
    {
    }

    /**
     * @param url a URL
     * @throws URISyntaxException if it is no well-formed URI with a valid server part
     */
    public void validate(String url) throws URISyntaxException
    {
        // A null url throws NullPointerException; a URI with no authority, such as a relative
        // path, passes.
        new URI(url).parseServerAuthority();
    }
}
