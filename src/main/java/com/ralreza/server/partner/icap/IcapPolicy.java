package com.ralreza.server.partner.icap;

import com.ralreza.annotation.DisplayType;
import com.ralreza.server.BaseManagedObject;
import com.ralreza.server.process.task.VirusScan;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The ICAP server that scans messages for viruses, and what is done with an infected one.
 */
@DisplayType(key = "ICAP_POLICY_TYPE")
public class IcapPolicy extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The port ICAP servers listen on by default.
     */
    public static final int DEFAULT_PORT = 1344;

    private String _host;
    /**
     * Starts at 1344 until setPort is called.
     */
    private int _port = DEFAULT_PORT;
    private String _serviceUrl;
    /**
     * Infected messages are blocked unless another action is set.
     */
    private VirusScan.Action _action = VirusScan.Action.BLOCK;
    private String _replacement;

    public String getHost()
    {
        return _host;
    }

    public void setHost(String host)
    {
        _host = host;
    }

    public int getPort()
    {
        return _port;
    }

    public void setPort(int port)
    {
        _port = port;
    }

    /**
     * @return the service's path on the server
     */
    public String getServiceUrl()
    {
        return _serviceUrl;
    }

    public void setServiceUrl(String serviceUrl)
    {
        _serviceUrl = serviceUrl;
    }

    /**
     * @return icap://host:port/serviceUrl
     * @throws URISyntaxException if the host or the service URL makes no valid URI
     */
    public URI getIcapUri() throws URISyntaxException
    {
        return new URI("icap://" + _host + ":" + _port + "/" + _serviceUrl).parseServerAuthority();
    }

    public VirusScan.Action getAction()
    {
        return _action;
    }

    public void setAction(VirusScan.Action action)
    {
        _action = action;
    }

    /**
     * @return the text that replaces an infected message, for {@link VirusScan.Action#REPLACE}
     */
    public String getReplacement()
    {
        return _replacement;
    }

    public void setReplacement(String replacement)
    {
        // Used only with the REPLACE action.
        _replacement = replacement;
    }
}
