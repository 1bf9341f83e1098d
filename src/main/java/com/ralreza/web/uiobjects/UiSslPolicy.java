package com.ralreza.web.uiobjects;

import com.ralreza.server.security.SslPolicy;

/**
 * User interface wrapper for an SSL policy.
 *
 */
public class UiSslPolicy extends UiBaseManagedObject
{
    private static final long serialVersionUID = 1L;

    /**
     * No extra fields beyond the base managed object data.
     */
    public UiSslPolicy(final SslPolicy sslPolicy)
    {
        super(sslPolicy);
    }
}
