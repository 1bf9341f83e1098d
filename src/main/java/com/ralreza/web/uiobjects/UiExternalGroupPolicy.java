package com.ralreza.web.uiobjects;

import com.ralreza.server.security.access.ExternalGroupPolicy;

/**
 * User interface wrapper for an external group policy.
 *
 */
public class UiExternalGroupPolicy extends UiGroupPolicy
{
    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to the group policy wrapper; only the accepted policy type is narrower.
     */
    public UiExternalGroupPolicy(final ExternalGroupPolicy gp)
    {
        super(gp);
    }
}
