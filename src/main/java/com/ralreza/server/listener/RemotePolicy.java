package com.ralreza.server.listener;

import com.ralreza.annotation.Icon;
import com.ralreza.annotation.DisplayType;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents a configuration for the Remote peer. The Remote peer is a gateway to connect to
 * service providers over a network protocol like HTTP or FTP.
 * 
 */
@DisplayType(key = "REMOTE_POLICY_TYPE")
@Icon(file = "remotePolicy.png")
@XmlAccessorType(XmlAccessType.NONE)
@XmlTransient
public abstract class RemotePolicy extends NetworkPolicy
{
	public abstract String getRemoteProtocolString();

	public abstract boolean isProcessResponse();

	@Override
	@ApiModelProperty
	@XmlElement
	public boolean getEnabled()
	{
		return super.getEnabled();
	}

	@Override
	public ServerPolicyInfo getServerPolicyInfo()
	{
		ServerPolicyInfo info = super.getServerPolicyInfo();
		// Remote protocol and response handling are layered onto the base info. TcpRemotePolicy
		// adds its address on top after calling this.
		info.setRemoteProtocol(getRemoteProtocolString());
		info.setProcessResponse(isProcessResponse());

		return info;
	}

	/**
	 * @see NetworkPolicy#getDescription()
	 */
	@Override
	@XmlTransient
	public String getDescription()
	{
		// Overridden only to exclude the description from XML binding for remote policies.
		return super.getDescription();
	}

}
