package com.ralreza.util;

/**
 * An enum whose constants have a stable id and a message key.
 *
 * @param <E> the enum type
 */
public interface LocalizableEnum<E extends Enum<E>>
{
    /**
     * @return the key of the constant's message
     */
    String getMessageKey();

    /**
     * @return the constant's stable id
     */
    int getId();
}
