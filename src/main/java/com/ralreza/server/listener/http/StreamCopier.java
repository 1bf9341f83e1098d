package com.ralreza.server.listener.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to its end into another.
 */
public class StreamCopier
{
    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies the input to its end into the output.
     *
     * @param in the input
     * @param out the output
     * @param close whether both streams are closed when the copy ends
     * @param flush whether the output is flushed after each block, so a peer sees it at once
     * @param buffer the buffer to copy through, or null for a new one
     * @return the number of bytes copied
     * @throws IOException if reading or writing fails
     */
    public long copy(InputStream in, OutputStream out, boolean close, boolean flush, byte[] buffer) throws IOException
    {
        // A caller's buffer lets repeated copies share one array, and its length sets the block
        // size. It must not be empty: read into an empty array returns 0 and never -1.
        byte[] block = buffer == null ? new byte[BUFFER_SIZE] : buffer;
        long count = 0;
        try
        {
            // Runs until read returns -1. A read of 0 bytes writes nothing and goes on.
            for (int n = in.read(block); n >= 0; n = in.read(block))
            {
                out.write(block, 0, n);
                if (flush)
                {
                    out.flush();
                }
                // A long, so copies past 2 GiB are counted without overflow.
                count += n;
            }
        }
        finally
        {
            // In finally, so the streams are closed even when the copy fails.
            if (close)
            {
                in.close();
                out.close();
            }
        }
        return count;
    }
}
