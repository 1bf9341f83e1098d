/*
 * Holds what a network policy reports about its server: name, local and remote endpoints,
 * protocols, flags and class name. The name, local endpoint, enabled, secure and class name are
 * fixed at construction. Only the remote address, port and protocol, and whether the response is
 * processed, can change later through setters.
 */
package com.ralreza.server.listener;

/**
 * What a network policy tells about the server it configures.
 */
public class ServerPolicyInfo
{
    private final String _name;
    private final String _localIp;
    private final int _localPort;
    private final String _localProtocol;
    /**
     * Not final, so setRemoteIp can replace it, as the setters do for the other remote fields and
     * processResponse.
     */
    private String _remoteIp;
    private int _remotePort;
    private String _remoteProtocol;
    private final boolean _enabled;
    private boolean _processResponse;
    private final boolean _secure;
    private final String _className;

    /**
     * Takes the values in field order and checks none of them, so null strings and any port number
     * are kept as given.
     */
    public ServerPolicyInfo(String name, String localIp, int localPort, String localProtocol, String remoteIp, int remotePort,
            String remoteProtocol, boolean enabled, boolean processResponse, boolean secure, String className)
    {
        _name = name;
        _localIp = localIp;
        _localPort = localPort;
        _localProtocol = localProtocol;
        _remoteIp = remoteIp;
        _remotePort = remotePort;
        _remoteProtocol = remoteProtocol;
        _enabled = enabled;
        _processResponse = processResponse;
        _secure = secure;
        _className = className;
    }

    public void setRemoteProtocol(String remoteProtocol)
    {
        _remoteProtocol = remoteProtocol;
    }

    public void setProcessResponse(boolean processResponse)
    {
        _processResponse = processResponse;
    }

    public void setRemoteIp(String remoteIp)
    {
        _remoteIp = remoteIp;
    }

    public void setRemotePort(int remotePort)
    {
        _remotePort = remotePort;
    }
}
