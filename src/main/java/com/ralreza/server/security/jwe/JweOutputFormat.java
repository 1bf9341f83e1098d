/*
 * Lists two JWE output formats, each carrying a fixed numeric id and a message key that the
 * LocalizableEnum methods return.
 */
package com.ralreza.server.security.jwe;

import com.ralreza.util.LocalizableEnum;

public enum JweOutputFormat implements LocalizableEnum<JweOutputFormat>
{
    /**
     * Ids are set explicitly, not taken from ordinal(), so reordering constants leaves getId
     * values unchanged.
     */
    JSON(0, "JWE_OUTPUT_FORMAT_JSON"),
    ATTRIBUTE(1, "JWE_OUTPUT_FORMAT_ATTRIBUTE");

    private final int _id;
    private final String _messageKey;

    private JweOutputFormat(final int id, final String messageKey)
    {
        _id = id;
        _messageKey = messageKey;
    }

    @Override
    public String getMessageKey()
    {
        return _messageKey;
    }

    @Override
    public int getId()
    {
        return _id;
    }
}
