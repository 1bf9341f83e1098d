package com.ralreza.web;

import java.io.Serializable;

/**
 * A value and the WEBADMIN key of its label, an option of a drop-down.
 */
public class Localizable implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String _messageKey;
    private final Object _value;

    public Localizable(String messageKey, Object value)
    {
        _messageKey = messageKey;
        _value = value;
    }

    /**
     * @return the label text
     */
    public String getLabel()
    {
        // Looked up on each call; a key missing from WEBADMIN is shown as the key itself.
        return WebUtils.lookupMessage(_messageKey);
    }

    public Object getValue()
    {
        return _value;
    }
}
