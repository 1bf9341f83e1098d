package com.ralreza.server;

/**
 * Thrown when a manager refuses or fails a change.
 */
public class ManagerException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message is shown as given, already localized by the manager.
     */
    public ManagerException(String message)
    {
        super(message);
    }
}
