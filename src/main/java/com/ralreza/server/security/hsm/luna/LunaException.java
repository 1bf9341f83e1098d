package com.ralreza.server.security.hsm.luna;

import com.ralreza.server.security.hsm.HsmException;

/**
 * Signals an error reported by the Luna HSM.
 * 
 */
public class LunaException extends HsmException
{

    private static final long serialVersionUID = 1L;


    /**
     * Constructs an instance with the given error message and no root cause.
     * 
     * @param msg
     *            The human-readable error message.
     */
    public LunaException(String msg)
    {
        super(msg);
    }


    /**
     * Constructs an instance with the given root cause and the associated message of the cause.
     * 
     * @param cause
     *            The causing throwable.
     */
    public LunaException(Throwable cause)
    {
        // Reuses the cause's message; a null cause throws NullPointerException here.
        super(cause.getMessage(), cause);
    }


    /**
     * Constructs an instance with the given message and root cause.
     * 
     * @param msg
     *            The human-readable message.
     * @param cause
     *            The throwable that caused this exception to be thrown.
     */
    public LunaException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

}
