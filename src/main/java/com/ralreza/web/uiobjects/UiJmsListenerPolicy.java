/*
 * Shows a JMS listener policy as a queue listener whose mode key depends on whether it is
 * synchronous and whose address always carries host and port.
 */
package com.ralreza.web.uiobjects;

import com.ralreza.server.listener.jms.JmsListenerPolicy;

/**
 * User interface wrapper for a JMS listener policy.
 *
 */
public class UiJmsListenerPolicy extends UiListenerPolicy
{
    private static final long serialVersionUID = 1L;

    public UiJmsListenerPolicy(final JmsListenerPolicy jmsLP)
    {
        super(jmsLP);
        setQueue(true);
        if (jmsLP.isSynchronous())
        {
            setModeMessageKey("serverList.sync");
        }
        else
        {
            setModeMessageKey("serverList.async");
        }

        // Unlike TCP listeners, the port is never dropped here.
        setApplianceAddress(jmsLP.getHost() + ':' + jmsLP.getPort());
        setDestination(jmsLP.getDestination());
    }
}
