package com.ralreza.server.listener;

import com.ralreza.annotation.Icon;
import com.ralreza.annotation.DisplayType;
import com.ralreza.server.listener.error.Template;
import com.ralreza.server.security.access.AclPolicy;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A ListenerPolicy object represents how clients can connect to this device. To
 * create a ListenerPolicy for a specific protocol, subclass this class.
 * 
 */
@XmlTransient
@DisplayType(key = "LISTENER_POLICY_TYPE")
@Icon(file = "listenerPolicy.png")
public abstract class ListenerPolicy extends NetworkPolicy
{

	/**
	 * Every new listener starts out pointing at the template named "Default Template"; it stays
	 * set until a caller replaces it, and the setter accepts null.
	 */
	private String _errorTemplateName = "Default Template";
	private String _aclPolicyName;

	/**
	 * Gets the human-readable protcol name
	 * 
	 * @return the protcol name
	 */
	public abstract String getListenerProtocolString();

	/**
	 * Gets whether this listener can be paired with a remote of the given
	 * protocol.
	 * 
	 * @param remoteProtocolType the type of protocol
	 * 
	 * @return true if such a remote exists for the given protocol type, otherwise false
	 */
	public abstract boolean canPairWithRemote(String remoteProtocolType);

	@ApiModelProperty
	@XmlElement(name = "errorTemplate")
	@com.ralreza.annotation.Dependency(type = Template.class, C = true)
	public String getErrorTemplateName()
	{
		return _errorTemplateName;
	}

	public void setErrorTemplateName(String templateName)
	{
		_errorTemplateName = templateName;
	}

	public void setAclPolicyName(String aclPolicyName)
	{
		_aclPolicyName = aclPolicyName;
	}

	@ApiModelProperty
	@XmlElement(name = "aclPolicy")
	@com.ralreza.annotation.Dependency(type = AclPolicy.class, C = true)
	public String getAclPolicyName()
	{
		return _aclPolicyName;
	}

	public boolean isAclSupported()
	{
		return false;
	}

	/**
	 * 
	 * Returns whether this listener policy can accept connections from clients. This requires both
	 * that there is an active peer for this policy, and that the socket is open and listening for
	 * connections.
	 * 
	 * @return true is this policy can receive connections from clients
	 */
	public boolean isUp()
	{
		// Both checks must hold. A listener whose peer is active but whose socket failed to open
		// still reports down.
		return hasActivePeer() && isSocketUp();
	}

	/**
	 * Returns whether the communication manager has an active peer for this policy.
	 * 
	 * @return true if this policy has an active peer, otherwise false
	 */
	protected final boolean hasActivePeer()
	{
		// The cast selects the overload of A that takes a NetworkPolicy.
		return CommunicationManager.getInstance().A((NetworkPolicy) this);
	}

	/**
	 * Returns true if the network socket is listening for clients.
	 * 
	 * @return false if the socket opening failed
	 */
	protected abstract boolean isSocketUp();

	@Override
	@ApiModelProperty
	@XmlElement
	public boolean getEnabled()
	{
		return super.getEnabled();
	}

	/**
	 * The protocol is stamped onto the base info, which has an empty protocol. Subclasses that
	 * override this and call super get it set first.
	 */
	@Override
	public ServerPolicyInfo getServerPolicyInfo()
	{
		ServerPolicyInfo info = super.getServerPolicyInfo();
		info.setProtocol(getListenerProtocolString());
		return info;
	}
}
