package com.ralreza.auth.rsa;

import com.ralreza.annotation.DetailLink;
import com.ralreza.annotation.DisplayType;
import com.ralreza.annotation.ListLink;
import com.ralreza.server.BaseManagedObject;

/**
 * An RSA SecurID agent: the server configuration and options files uploaded for it (empty until
 * they are), the host it runs as, and the node secret it received from the authentication server.
 */
@DisplayType(key = "RSA_POLICY_TYPE")
@DetailLink(format = "/webadmin/rsa/Policy/%s")
@ListLink(format = "/webadmin/rsa/Policies")
public class RsaPolicy extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    private boolean _enabled;
    /**
     * Empty rather than null until a file is uploaded.
     */
    private byte[] _serverConfiguration = new byte[0];
    private byte[] _sdopts = new byte[0];
    private String _rsaAgentHost;
    /**
     * Null until a test receives a secret from the server, and again after clearNodeSecret.
     */
    private byte[] _nodeSecret;

    public boolean isEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
    }

    /**
     * @return the server configuration file (sdconf.rec)
     */
    public byte[] getServerConfiguration()
    {
        // Returns the held array itself, so changing its bytes changes the policy.
        return _serverConfiguration;
    }

    public void setServerConfiguration(byte[] serverConfiguration)
    {
        _serverConfiguration = serverConfiguration;
    }

    /**
     * @return the agent options file (sdopts.rec)
     */
    public byte[] getSdopts()
    {
        return _sdopts;
    }

    public void setSdopts(byte[] sdopts)
    {
        _sdopts = sdopts;
    }

    /**
     * @return the IP address the agent runs as, or blank for this host's
     */
    public String getRsaAgentHost()
    {
        return _rsaAgentHost;
    }

    public void setRsaAgentHost(String rsaAgentHost)
    {
        _rsaAgentHost = rsaAgentHost;
    }

    public byte[] getNodeSecret()
    {
        return _nodeSecret;
    }

    /**
     * Package-private, so code outside this package cannot set the secret.
     */
    void setNodeSecret(byte[] nodeSecret)
    {
        _nodeSecret = nodeSecret;
    }
}
