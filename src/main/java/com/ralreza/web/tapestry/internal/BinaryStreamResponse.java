/*
 * Serves a download. Tapestry takes the content type from this class, calls prepareResponse to set
 * the headers, then sends the stream's bytes as the body.
 */
package com.ralreza.web.tapestry.internal;

import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

/**
 * A download: the content is sent as an attachment under a file name.
 */
public class BinaryStreamResponse implements StreamResponse
{
    private final InputStream _content;
    private final String _contentType;
    private final String _fileName;

    public BinaryStreamResponse(InputStream content, String contentType, String fileName)
    {
        _content = content;
        _contentType = contentType;
        _fileName = fileName;
    }

    @Override
    public String getContentType()
    {
        return _contentType;
    }

    @Override
    public InputStream getStream()
    {
        return _content;
    }

    @Override
    public void prepareResponse(Response response)
    {
        // "attachment" makes the browser save the body under the quoted file name rather than
        // display it.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + _fileName + "\"");
    }
}
