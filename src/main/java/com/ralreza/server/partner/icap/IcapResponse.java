package com.ralreza.server.partner.icap;

import com.ralreza.server.process.ProcessException;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The response of an ICAP server to an OPTIONS request: its status and headers.
 */
public final class IcapResponse
{
    private final int _status;
    /**
     * Case-insensitive keys, so a "service" header is found by getService(). A repeated header
     * keeps its last value.
     */
    private final Map<String, String> _headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    private IcapResponse(int status)
    {
        _status = status;
    }

    /**
     * Reads a response's status line and headers, up to the empty line that ends them.
     *
     * @throws ProcessException if it is no ICAP response
     */
    static IcapResponse read(InputStream in) throws IOException, ProcessException
    {
        // ISO-8859-1 maps every byte to one character, so decoding never fails.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String statusLine = reader.readLine();
        // A null line, at end of stream, gives no parts and fails the check below. The limit of 3
        // keeps the reason phrase whole: "ICAP/1.0 200 OK" gives status 200.
        String[] parts = statusLine == null ? new String[0] : statusLine.split(" ", 3);
        // The status must be exactly three digits, so the parse below cannot fail.
        if (parts.length < 2 || !parts[0].startsWith("ICAP/") || !parts[1].matches("\\d{3}"))
        {
            throw new ProcessException(ResourceBundleWrapper.LOGGING.getString("ICAP_BAD_RESPONSE", statusLine));
        }
        IcapResponse response = new IcapResponse(Integer.parseInt(parts[1]));
        // Stops at the blank line that ends the headers, or at end of stream. No body is read.
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine())
        {
            int colon = line.indexOf(':');
            // Lines without a colon, or starting with one, are skipped.
            if (colon > 0)
            {
                response._headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return response;
    }

    /**
     * @return the status code, 200 for success
     */
    int getStatus()
    {
        // Package-private; IcapPartner checks it.
        return _status;
    }

    /**
     * @return the Service header: the name of the service, or null
     */
    public String getService()
    {
        return _headers.get("Service");
    }
}
