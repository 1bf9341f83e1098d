/*
 * Shows a TCP listener policy with its protocol, IP and port stored separately and combined into a
 * display address, a URI and a full display name. The constructor fills the fields that getUri and
 * getFullDisplayName read later. Changing them through the setters therefore changes the URI but
 * not the appliance address, which is computed only once.
 */
package com.ralreza.web.uiobjects;

import com.ralreza.server.listener.TcpListenerPolicy;
import com.ralreza.util.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * User interface wrapper for a TCP listener policy.
 *
 */
public class UiTcpListenerPolicy extends UiListenerPolicy
{
    private static final long serialVersionUID = 1L;
    private String _listenerProtocol;
    private String _listenerIp;
    private int _listenerPort;

    public UiTcpListenerPolicy(final TcpListenerPolicy tlp)
    {
        super(tlp);
        final String protocol = tlp.getListenerProtocolString();
        setListenerProtocol(protocol);
        setListenerIp(tlp.getListenerIp());
        setListenerPort(tlp.getListenerPort());

        final String host = tlp.getListenerIp();
        final int port = tlp.getListenerPort();
        final String fullAddress = (NetworkUtils.C(protocol, port)) ? host : (host + ':' + port);
        setApplianceAddress(fullAddress);
    }

    public final String getListenerProtocol()
    {
        return _listenerProtocol;
    }

    public final void setListenerProtocol(final String listenerProtocol)
    {
        this._listenerProtocol = listenerProtocol;
    }

    public final String getListenerIp()
    {
        return _listenerIp;
    }

    public final void setListenerIp(final String listenerIp)
    {
        _listenerIp = listenerIp;
    }

    public final int getListenerPort()
    {
        return _listenerPort;
    }

    public final void setListenerPort(final int listenerPort)
    {
        _listenerPort = listenerPort;
    }

    @Override
    public final String getUri()
    {
        String url;
        try
        {
            final String protocol = getListenerProtocol();
            // The port is passed through NetworkUtils.A before the URL is built, so the URI may
            // differ from the displayed address.
            final int port = NetworkUtils.A(protocol, getListenerPort());
            url = new URL(protocol, getListenerIp(), port, "").toString();
        }
        catch (final MalformedURLException badExc)
        {
            // A protocol that java.net.URL rejects yields an empty URI rather than an exception.
            url = "";
        }
        return url;
    }

    @Override
    public final String getFullDisplayName()
    {
        return getDisplayName() + " (" + getApplianceAddress() + ")";
    }
}
