package com.ralreza.server.process;

/**
 * Thrown when processing fails, for example when a partner cannot be reached.
 */
public class ProcessException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ProcessException(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause, as IcapPartner does for I/O and URI failures.
     */
    public ProcessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
