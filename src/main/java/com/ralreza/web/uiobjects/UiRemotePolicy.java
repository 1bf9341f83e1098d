package com.ralreza.web.uiobjects;

import com.ralreza.server.listener.RemotePolicy;

/**
 * User interface wrapper for a remote policy.
 *
 */
public class UiRemotePolicy extends UiNetworkPolicy
{
    private static final long serialVersionUID = 1L;
    private String _remoteAddress;

    /**
     * The protocol string set here replaces any value from the base class; subclasses may override
     * it again.
     */
    public UiRemotePolicy(final RemotePolicy lp)
    {
        super(lp);
        setProtocol(lp.getRemoteProtocolString());
        setRemote(true);
    }

    /**
     * The remote address is composed of the remote host and port if the port is non default.
     *
     * @return remote host and port if port is non default.
     */
    public final String getRemoteAddress()
    {
        return _remoteAddress;
    }

    public final void setRemoteAddress(final String remoteAddress)
    {
        _remoteAddress = remoteAddress;
    }
}
