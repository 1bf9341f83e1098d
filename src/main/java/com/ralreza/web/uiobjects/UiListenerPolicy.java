/*
 * Adds listener-specific state to a network policy: it marks the policy as a listener, takes its
 * protocol string and starts with an empty appliance address and list that subclasses fill in. For
 * enabled policies the constructor also records whether the listener is inactive by asking
 * CommunicationManager.
 */
package com.ralreza.web.uiobjects;

import com.ralreza.server.listener.CommunicationManager;
import com.ralreza.server.listener.ListenerPolicy;

import java.util.LinkedList;
import java.util.List;

/**
 * User interface wrapper for a listener policy.
 *
 */
public class UiListenerPolicy extends UiNetworkPolicy
{
    private static final long serialVersionUID = 1L;
    private List<String> _applianceAddressList;
    private String _applianceAddress;

    public UiListenerPolicy(final ListenerPolicy lp)
    {
        super(lp);
        setProtocol(lp.getListenerProtocolString());
        setListener(true);
        _applianceAddress = "";
        _applianceAddressList = new LinkedList<>();
        // Disabled policies keep enabledNotActive false; otherwise it equals !getStatus(lp), which
        // is CommunicationManager.B(lp).
        if (isEnabled())
        {
            setEnabledNotActive(!getStatus(lp));
        }
    }

    /**
     * Returns a boolean depending on whether the listener is currently active.
     *
     * @return boolean depending on whether the listener is currently active.
     */
    public boolean getStatus(final ListenerPolicy lp)
    {
        // getStatus is called from the constructor, so an override runs before subclass fields are
        // set.
        return !CommunicationManager.getInstance().B(lp);
    }

    public final String getApplianceAddress()
    {
        return _applianceAddress;
    }

    public final void setApplianceAddress(final String applianceAddress)
    {
        _applianceAddress = applianceAddress;
    }

    public List<String> getApplianceAddressList()
    {
        return _applianceAddressList;
    }

    public void setApplianceAddressList(final List<String> applianceAddress)
    {
        _applianceAddressList = applianceAddress;
    }
}
