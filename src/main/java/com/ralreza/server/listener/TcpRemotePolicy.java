package com.ralreza.server.listener;

import com.ralreza.annotation.DisplayType;
import com.ralreza.server.MultiFieldValidationException;
import com.ralreza.server.ValidationException;
import com.ralreza.util.StringUtils;
import com.ralreza.util.validation.constraints.Required;
import com.ralreza.util.NetworkUtils;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents an instance of a policy for a remote peer that works over the TCP protocol
 * 
 */
@XmlTransient
@DisplayType(key = "TCP_REMOTE_POLICY_TYPE")
public abstract class TcpRemotePolicy extends RemotePolicy
{
  protected static final boolean DEFAULT_ENABLED = false;

  private String _remoteServerIp;
  private int _remoteServerPort;

  public TcpRemotePolicy()
  {
    super();
    setEnabled(DEFAULT_ENABLED);
  } // TcpRemotePolicy

  /**
   * Sets the remote server IP or host name for this proxy.
   */
  public void setRemoteServerIp(String ipOrHostName) throws ValidationException
  {
    // Blank input is rejected before trim, so trim below never sees null.
    if (StringUtils.isBlank(ipOrHostName))
    {
      throw new ValidationException(ERR_IP_BLANK);
    } 
    // Format validation of the IP or host name applies only when CommunicationManager's
    // isAddressCheckEnabled() is true. Otherwise any non-blank value is stored.
    if ((CommunicationManager.getInstance().isAddressCheckEnabled()) && (!NetworkUtils.isValidHost(ipOrHostName)))
    {
      throw new ValidationException(ERR_IP_INVALID);
    }
    _remoteServerIp = ipOrHostName.trim();
  }

  /**
   * @return The remote server IP or URL for this proxy.
   */
  @ApiModelProperty
  @XmlElement(name = "remoteServer")
  @Required
  public String getRemoteServerIp()
  {
    return _remoteServerIp;
  }

  /**
   * Sets the port the remote server is listening on.
   */
  public void setRemoteServerPort(int port) throws ValidationException
  {
    if (!NetworkUtils.isValidPort(port))
    {
      throw new ValidationException(ERR_PORT_RANGE);
    }
    _remoteServerPort = port;
  }

  public void setRemoteServerPort(String port) throws ValidationException
  {
    // The string overload validates with NetworkUtils.isValidPort before parsing, so parseInt is
    // expected not to throw.
    if (!NetworkUtils.isValidPort(port))
    {
      throw new ValidationException(ERR_PORT_RANGE);
    }
    _remoteServerPort = Integer.parseInt(port);
  }

  /**
   * Gets the port for where the remote server is listening on
   * 
   * @return The port for where the remote server is listening on
   */
  @ApiModelProperty
  @XmlElement(name = "remotePort")
  @Required
  public int getRemoteServerPort()
  {
    return _remoteServerPort;
  }

  /**
   * Gets the remote server port as a string.
   * 
   * @return
   */
  @Required(propertyName = "remotePort")
  public String getRemoteServerPortStr()
  {
    return Integer.toString(_remoteServerPort);
  }

  /** {@inheritDoc} */
  @Override
  public void doValidate(String c) throws MultiFieldValidationException
  {
    // nothing to validate here
  } // doValidate

  /** {@inheritDoc} */
  public TcpRemotePolicy clone()
  {
    return (TcpRemotePolicy) super.clone();
  } // clone

  @Override
  public ServerPolicyInfo getServerPolicyInfo()
  {
    // The remote address is added after RemotePolicy has set the protocol and response flags.
    ServerPolicyInfo info = super.getServerPolicyInfo();

    info.setRemoteIp(getRemoteServerIp());
    info.setRemotePort(getRemoteServerPort());
    return info;
  }
}
