package com.ralreza.server.partner.icap;

import com.ralreza.server.process.ProcessException;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * The ICAP partner (RFC 3507): the server that scans messages for viruses.
 */
public class IcapPartner
{
    /**
     * The same key is used for the partner and for its stored policy.
     */
    private static final String KEY_NAME = "icap";

    /**
     * How long a connection and each read may take.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * @return the key the partner and its policy are held under
     */
    public static String getKeyName()
    {
        return KEY_NAME;
    }

    /**
     * Asks the policy's ICAP server for its options.
     *
     * @return the server's answer
     * @throws ProcessException if the server cannot be reached, or answers no success
     */
    public IcapResponse getOptions(IcapPolicy policy) throws ProcessException
    {
        // try-with-resources closes the socket on every path, including the ProcessException for a
        // status other than 200.
        try (Socket socket = new Socket())
        {
            URI uri = policy.getIcapUri();
            // The connect timeout bounds an unreachable host. The read timeout set next bounds a
            // server that accepts the connection but never answers. Both timeouts surface as
            // IOException and become ProcessException.
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            // OPTIONS carries no body, hence Encapsulated: null-body=0. The blank line ends the
            // headers. toASCIIString escapes non-ASCII characters, and ISO-8859-1 writes one byte
            // per character.
            out.write(("OPTIONS " + uri.toASCIIString() + " ICAP/1.0\r\nHost: " + uri.getHost()
                    + "\r\nEncapsulated: null-body=0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            IcapResponse response = IcapResponse.read(socket.getInputStream());
            // Only 200 counts as success; 204 or 404, for example, raise ProcessException.
            if (response.getStatus() != 200)
            {
                throw new ProcessException(ResourceBundleWrapper.LOGGING.getString("ICAP_OPTIONS_REFUSED", uri, response.getStatus()));
            }
            return response;
        }
        catch (IOException | URISyntaxException e)
        {
            // A URISyntaxException from getIcapUri also lands here, with its message in the text.
            throw new ProcessException(ResourceBundleWrapper.LOGGING.getString("ICAP_UNREACHABLE", e.getMessage()), e);
        }
    }
}
