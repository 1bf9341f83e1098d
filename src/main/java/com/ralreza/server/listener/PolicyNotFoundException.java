package com.ralreza.server.listener;

/**
 * Thrown when no network policy has the name asked for.
 */
public class PolicyNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers of getPolicy must handle a missing policy.
     */
    public PolicyNotFoundException(String message)
    {
        super(message);
    }
}
