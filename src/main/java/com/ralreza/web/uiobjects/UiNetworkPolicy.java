package com.ralreza.web.uiobjects;

import com.ralreza.server.listener.NetworkPolicy;
import com.ralreza.server.listener.Protocol;

/**
 * Base user interface wrapper for a network policy. Contains the common data for listener and remote policies.
 */
public class UiNetworkPolicy extends UiBaseManagedObject
{
    private static final long serialVersionUID = 1L;
    private boolean _enabled;
    private boolean _enabledNotActive;
    private boolean _autoRemove;
    private boolean _listener;
    private boolean _remote;
    private boolean _group;
    private boolean _queue;
    private boolean _canAuth;
    private boolean _canProcess;
    private String _protocol;
    private String _modeMessageKey;
    private String _authentication;
    private String _processResponseKey;
    private String _acl;
    private String _destination;
    private Protocol _networkProtocol;

    /**
     * Shared base for listener and remote wrappers; subclasses set the listener, remote, queue and
     * other flags after this runs.
     */
    public UiNetworkPolicy(final NetworkPolicy np)
    {
        super(np);
        // Only enabled, auto-remove and protocol are taken from the policy here; every other field
        // stays null or false until a subclass sets it.
        setEnabled(np.isEnabled());
        setAutoRemove(np.isAutoRemove());
        setNetworkProtocol(np.getNetworkProtocol());
    }

    /**
     * Returns <code>true</code> if the policy is enabled, <code>false</code> otherwise.
     *
     * @return If the policy is enabled.
     */
    public boolean isEnabled()
    {
        return _enabled;
    }

    /**
     * Sets whether the policy is enabled.
     *
     * @param enabled If the policy is enabled.
     */
    public void setEnabled(final boolean enabled)
    {
        _enabled = enabled;

    }

    /**
     * returns <code>true</code> if this object should be automatically removed.
     *
     * @return <code>true</code> if object should be auto removed. <code>false</code> otherwise.
     */
    public boolean isAutoRemove()
    {
        return _autoRemove;
    }

    /**
     * Sets whether this object can be automatically removed.
     *
     * @param autoRemove <code>true</code> if object can be auto removed. <code>false</code> otherwise.
     */
    public void setAutoRemove(final boolean autoRemove)
    {
        _autoRemove = autoRemove;
    }

    /**
     * Derived classes override this to supply their own uri.
     *
     * @return An empty string.
     */
    public String getUri()
    {
        return "";
    }

    /**
     * Subclasses append the address, e.g. "Name (host:8080)".
     */
    public String getFullDisplayName()
    {
        return getDisplayName();
    }

    public String getProtocol()
    {
        return _protocol;
    }

    public void setProtocol(final String protocol)
    {
        _protocol = protocol;
    }

    public final boolean isListener()
    {
        return _listener;
    }

    public final void setListener(final boolean listener)
    {
        _listener = listener;
    }

    public final boolean isRemote()
    {
        return _remote;
    }

    public final void setRemote(final boolean remote)
    {
        _remote = remote;
    }

    public final boolean isGroup()
    {
        return _group;
    }

    public final void setGroup(final boolean group)
    {
        _group = group;
    }

    public final boolean isQueue()
    {
        return _queue;
    }

    public final void setQueue(final boolean queue)
    {
        _queue = queue;
    }

    public final boolean isCanAuth()
    {
        return _canAuth;
    }

    public final void setCanAuth(final boolean canAuth)
    {
        _canAuth = canAuth;
    }

    public final boolean isCanProcess()
    {
        return _canProcess;
    }

    public final void setCanProcess(final boolean canProcess)
    {
        _canProcess = canProcess;
    }

    public final String getModeMessageKey()
    {
        return _modeMessageKey;
    }

    public final void setModeMessageKey(final String modeMessageKey)
    {
        _modeMessageKey = modeMessageKey;
    }

    /**
     * Returns true if this objects is enabled but not active.
     *
     * @return returns true if this objects is enabled but not active.
     */
    public final boolean isEnabledNotActive()
    {
        return _enabledNotActive;
    }

    public final void setEnabledNotActive(final boolean enabledNotActive)
    {
        _enabledNotActive = enabledNotActive;
    }

    /**
     * Returns the authentication type of this policy. For example, 'HTTP Basic', 'HTTP Digest', 'Client SSL'.
     *
     * @return The authentication type(s) used by this policy.
     */
    public final String getAuthentication()
    {
        return _authentication;
    }

    public final void setAuthentication(final String authentication)
    {
        _authentication = authentication;
    }

    /**
     * Returns the name of the ACL for this policy.
     *
     * @return Name of the ACL policy attached to this policy.
     */
    public final String getAcl()
    {
        return _acl;
    }

    public final void setAcl(final String acl)
    {
        _acl = acl;
    }

    /**
     * If the remote policy process responses, this key maps to a 'true', if it doesn't, it maps to a 'false'.
     *
     * @return A string message key.
     */
    public final String getProcessResponseKey()
    {
        return _processResponseKey;
    }

    public final void setProcessResponseKey(final String processResponseKey)
    {
        _processResponseKey = processResponseKey;
    }

    /**
     * The destination of the policy, e.g. the name of a queue.
     *
     * @return Name of the destination.
     */
    public final String getDestination()
    {
        return _destination;
    }

    public final void setDestination(final String destination)
    {
        _destination = destination;
    }

    /**
     * The {@link Protocol} of the network policy.
     * @return network protocol of the network policy
     */
    public Protocol getNetworkProtocol()
    {
        return _networkProtocol;
    }

    public void setNetworkProtocol(final Protocol protocol)
    {
        _networkProtocol = protocol;
    }
}
