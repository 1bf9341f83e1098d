package com.ralreza.web.uiobjects;

import com.ralreza.server.listener.TcpRemotePolicy;
import com.ralreza.server.logging.LogFormat;
import com.ralreza.util.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * User interface wrapper for a TCP remote policy.
 *
 */
public class UiTcpRemotePolicy extends UiRemotePolicy
{
    private static final long serialVersionUID = 1L;
    private String _remoteProtocolString;
    private String _remoteServerIp;
    private int _remoteServerPort;

    public UiTcpRemotePolicy(final TcpRemotePolicy trp)
    {
        super(trp);
        final String remoteServerIp = trp.getRemoteServerIp();
        setRemoteServerIp(remoteServerIp);
        setRemoteServerPort(trp.getRemoteServerPort());
        final String protocol = trp.getRemoteProtocolString();
        setRemoteProtocolString(protocol);

        final int port = trp.getRemoteServerPort();
        // Same rule as listeners: the port is omitted when NetworkUtils.C holds for the protocol
        // and port.
        final String fullAddress = NetworkUtils.C(protocol, port) ? remoteServerIp : (remoteServerIp + ':' + port);
        setRemoteAddress(fullAddress);
        // Stores a message key derived from the process response flag, not the boolean itself.
        setProcessResponseKey(LogFormat.B(trp.isProcessResponse()));
    }

    /**
     * Sets the remote server IP address.
     *
     * @param ip Remote server IP address.
     */
    public void setRemoteServerIp(final String ip)
    {
        _remoteServerIp = ip;
    }

    /**
     * Returns the remote server IP address.
     *
     * @return The remote server IP.
     */
    public String getRemoteServerIp()
    {
        return _remoteServerIp;
    }

    /**
     * Sets the remote server port.
     *
     * @param port Remote server port.
     */
    public void setRemoteServerPort(final int port)
    {
        _remoteServerPort = port;
    }

    /**
     * Returns the remote server port.
     *
     * @return The remote server port.
     */
    public int getRemoteServerPort()
    {
        return _remoteServerPort;
    }

    public final String getRemoteProtocolString()
    {
        return _remoteProtocolString;
    }

    public final void setRemoteProtocolString(final String remoteProtocolString)
    {
        _remoteProtocolString = remoteProtocolString;
    }

    @Override
    public String getUri()
    {
        String url;
        try
        {
            final String protocol = getRemoteProtocolString();
            // The port is mapped through NetworkUtils.A before building the URL.
            final int port = NetworkUtils.A(protocol, getRemoteServerPort());
            url = new URL(protocol, getRemoteServerIp(), port, "").toString();
        }
        catch (final MalformedURLException badExc)
        {
            url = "";
        }
        return url;
    }

    @Override
    public String getFullDisplayName()
    {
        return getDisplayName() + " (" + getRemoteAddress() + ")";
    }
}
