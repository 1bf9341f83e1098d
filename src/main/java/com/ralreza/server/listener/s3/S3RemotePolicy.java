/*
 * Describes a remote S3 service as a TCP policy whose remote protocol string is HTTPS and whose
 * responses are not processed. New policies get the name prefix S3 Remote. CommunicationManager
 * stores it under the class's simple name, so renaming the class changes that key.
 */
package com.ralreza.server.listener.s3;

import com.ralreza.annotation.DisplayType;
import com.ralreza.server.listener.Peer;
import com.ralreza.server.listener.Protocol;
import com.ralreza.server.listener.TcpRemotePolicy;

/**
 * A remote Amazon S3 service, reached over HTTPS.
 */
@DisplayType(key = "S3_REMOTE_POLICY_TYPE")
public class S3RemotePolicy extends TcpRemotePolicy
{
    private static final long serialVersionUID = 1L;

    @Override
    public String getDefaultNamePrefix()
    {
        return "S3 Remote";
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
        return HTTPS;
    }

    @Override
    public boolean isProcessResponse()
    {
        return false;
    }
}
