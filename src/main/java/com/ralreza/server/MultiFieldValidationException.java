package com.ralreza.server;

/**
 * Thrown when several values of a managed object are not valid together.
 */
public class MultiFieldValidationException extends ValidationException
{
    private static final long serialVersionUID = 1L;

    /**
     * It extends ValidationException, so handlers of that exception catch this too.
     */
    public MultiFieldValidationException(String message)
    {
        super(message);
    }
}
