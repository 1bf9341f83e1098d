/*
 * Checked exception for an HSM error message, with or without the underlying cause.
 */
package com.ralreza.server.security.hsm;

/**
 * An error reported by an HSM.
 */
public class HsmException extends Exception
{
    private static final long serialVersionUID = 1L;

    public HsmException(String msg)
    {
        super(msg);
    }

    public HsmException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
