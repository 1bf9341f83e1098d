/*
 * Shows a JMS remote policy as a queue, choosing the sync or async mode key, with host:port as
 * remote address and the request destination as destination.
 */
package com.ralreza.web.uiobjects;

import com.ralreza.server.listener.jms.JmsRemotePolicy;

public class UiJmsRemotePolicy extends UiRemotePolicy
{
    private static final long serialVersionUID = 1L;

    public UiJmsRemotePolicy(final JmsRemotePolicy jmsRP)
    {
        super(jmsRP);
        setQueue(true);
        if (jmsRP.isSynchronous())
        {
            setModeMessageKey("serverList.sync");
        }
        else
        {
            setModeMessageKey("serverList.async");
        }

        setRemoteAddress(jmsRP.getHost() + ':' + jmsRP.getPort());
        setDestination(jmsRP.getReqDestination());
    }
}
