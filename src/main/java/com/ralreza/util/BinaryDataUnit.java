package com.ralreza.util;

/**
 * Units of binary data, converted as {@link java.util.concurrent.TimeUnit} converts time.
 */
public enum BinaryDataUnit
{
    KILOBYTES(1024L);

    private final long _bytes;

    private BinaryDataUnit(long bytes)
    {
        _bytes = bytes;
    }

    /**
     * @param amount an amount of this unit
     * @return the amount in bytes
     */
    public long toBytes(long amount)
    {
        // For example, 4 KILOBYTES gives 4096. Amounts above Long.MAX_VALUE / 1024 overflow
        // without an error.
        return amount * _bytes;
    }
}
