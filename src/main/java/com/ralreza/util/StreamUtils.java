package com.ralreza.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class StreamUtils
{
    private StreamUtils()
    {
    }

    /**
     * Reads a stream to its end.
     *
     * @param in the stream
     * @return the bytes read
     * @throws IOException if reading fails
     */
    public static byte[] readAll(InputStream in) throws IOException
    {
        // Holds the whole content in memory and leaves the stream open; the caller closes it.
        return in.readAllBytes();
    }
}
