/*
 * Carries what RsaAgent.getServerStatus reads from a policy's configuration: the servers it lists,
 * plus protocol and port as text. The setters are package-private, so only code in this package
 * fills it.
 */
package com.ralreza.auth.rsa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The authentication servers an RSA SecurID agent is configured for; empty when unknown.
 */
public class RsaServerStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * An authentication server.
     */
    public static class Server implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final String _name;
        private final String _address;

        Server(String name, String address)
        {
            _name = name;
            _address = address;
        }

        public String getName()
        {
            return _name;
        }

        public String getAddress()
        {
            return _address;
        }
    }

    private final List<Server> _servers = new ArrayList<Server>();
    private String _protocol;
    private String _port;

    public List<Server> getServers()
    {
        // Returns the live list, not a copy; RsaAgent adds servers to it directly.
        return _servers;
    }

    public String getProtocol()
    {
        return _protocol;
    }

    void setProtocol(String protocol)
    {
        _protocol = protocol;
    }

    /**
     * The port is held as text; RsaAgent converts the configured number with Integer.toString.
     */
    public String getPort()
    {
        return _port;
    }

    void setPort(String port)
    {
        _port = port;
    }
}
