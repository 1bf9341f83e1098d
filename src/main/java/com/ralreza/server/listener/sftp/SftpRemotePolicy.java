/*
 * Describes a remote SFTP server as a TCP policy that reports the inherited SFTP protocol string
 * and leaves responses unprocessed. CommunicationManager stores it under the class's simple name,
 * so renaming the class changes that key.
 */
package com.ralreza.server.listener.sftp;

import com.ralreza.annotation.DisplayType;
import com.ralreza.server.listener.Peer;
import com.ralreza.server.listener.Protocol;
import com.ralreza.server.listener.TcpRemotePolicy;

/**
 * A remote SFTP server.
 */
@DisplayType(key = "SFTP_REMOTE_POLICY_TYPE")
public class SftpRemotePolicy extends TcpRemotePolicy
{
    private static final long serialVersionUID = 1L;

    @Override
    public String getDefaultNamePrefix()
    {
        return "SFTP Remote";
    }

    @Override
    public Peer getPeer()
    {
        // Returns null because there is no peer object for this policy here.
        return null;
    }

    @Override
    public Protocol getNetworkProtocol()
    {
        return Protocol.TCP;
    }

    @Override
    public String getRemoteProtocolString()
    {
        return SFTP;
    }

    @Override
    public boolean isProcessResponse()
    {
        return false;
    }
}
