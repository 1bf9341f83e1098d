package com.ralreza.server;

/**
 * Thrown when a value is not valid for a managed object.
 */
public class ValidationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * A checked exception, so each ManagedObject setter declares it.
     */
    public ValidationException(String message)
    {
        super(message);
    }
}
