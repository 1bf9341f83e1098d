package com.ralreza.server.listener;

import com.ralreza.annotation.DisplayType;
import com.ralreza.server.MultiFieldValidationException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.security.SecurityPolicyManager;
import com.ralreza.util.StringUtils;
import com.ralreza.util.SystemUtil;
import com.ralreza.util.fA;
import com.ralreza.util.resources.ResourceBundleWrapper;
import com.ralreza.util.validation.constraints.EnumValue;
import com.ralreza.util.validation.constraints.Timespan;
import com.ralreza.util.NetworkUtils;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents a configuration for a ListenerPeer that uses TCP as the transport
 * protocol.
 * 
 */
@XmlTransient
@DisplayType(key = "TCP_LISTENER_POLICY_TYPE")
public abstract class TcpListenerPolicy extends ListenerPolicy
{
  protected static final String DEFAULT_LISTENER_IP = "10.10.10.10";
  protected static final boolean DEFAULT_ENABLED = false;
  //Store max possible timeout value
  private static final long MAX_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(120);

  
  public static final int ERRCODE_NO_SSL_POLICY     = 101;
  public static final String ERR_NO_SSL_POLICY  =
      ResourceBundleWrapper.LOGGING.getString("HTTPLP_ERR_NO_SSL_POLICY");
  public static final int ERRCODE_BAD_SSL_POLICY    = 102;
  public static final String ERR_BAD_SSL_POLICY =
      ResourceBundleWrapper.LOGGING.getString("HTTPLP_ERR_BAD_SSL_POLICY");

  private String _listenerIp;
  private int _listenerPort;
  private ListenerInterfaceType _listenerInterfaceType = ListenerInterfaceType.WAN;
  private int _listenerReadTimeoutMillis;
  /**
   * The default idle timeout comes from O.C() when the object is created, not from a constant.
   */
  private int _idleTimeoutMillis = O.C();
  private boolean _useDeviceIp;

  public TcpListenerPolicy()
  {
    super();
    // A constructor cannot let the checked exception escape here, so a failure is only printed.
    // The policy then remains without a listener IP, still disabled by default.
    try
    {
      setDefaultListenerIp();
      setEnabled(DEFAULT_ENABLED);
    }
    catch (ValidationException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Tries to find the WAN IP address and if it does not succeed the DEFAULT_LISTENER_IP is set.
   */
  private void setDefaultListenerIp() throws ValidationException {

    // ipSet guards against a WAN address that exists but fails validation. In that case the fixed
    // default is used instead.
    boolean ipSet = false;
    String newListenerIp = null;

    // try to get the WAN IP address if we can
    NetworkInterfacePolicy nip = NetworkInterfacePolicy.getNetworkInterfacePolicy();
    if (nip != null) {
      newListenerIp = nip.getDeviceIpWan();
    }

    if (newListenerIp != null) {
      try {

        setListenerIp(newListenerIp);
        ipSet = true;
      }
      catch (ValidationException e) {
        // we'll just use the default then
      }
    }

    if (!ipSet) {
      setListenerIp(DEFAULT_LISTENER_IP);
    }
  }

  /**
   * Sets the IP address that devices will use for communication with their HTTP driver.
   */
  public void setListenerIp(String ip) throws ValidationException
  {
    // Blank and whitespace-only input give ERR_IP_BLANK, while malformed input gives
    // ERR_IP_INVALID. The stored value is trimmed, but validation runs on the untrimmed string.
    if ((ip != null) && !ip.trim().equals("")) 
    {
     if(!NetworkUtils.A(ip, true))
     {
       throw new ValidationException(ERR_IP_INVALID);
     }
     _listenerIp = ip.trim();
    }
    else
    {
      throw new ValidationException(ERR_IP_BLANK);
    }
  }

  /**
   * Gets the IP address that devices will use for communication with the listener peer.
   */
  @ApiModelProperty
  @XmlElement(name = "ip")
  public String getListenerIp()
  {
    String returnValue = _listenerIp;
    if (_useDeviceIp)
    {
      if (!SystemUtil.isAppliance())
      {
        returnValue = "0.0.0.0";
      }
      else
      {
        NetworkInterfacePolicy nip = NetworkInterfacePolicy.getNetworkInterfacePolicy();
        if (nip != null)
        {
          returnValue = nip.getDeviceIpWan();
        }
      }
    }
    
    return returnValue;
  }

  /**
   * Sets the port that devices will use for communication with their HTTP driver.
   */
  public void setListenerPort(int port) throws ValidationException
  {
    if (!NetworkUtils.isValidPort(port)) 
    {
      throw new ValidationException(ERR_PORT_RANGE);
    }
    _listenerPort = port;
  }
  
  public void setListenerPort(String port) throws ValidationException
  {
	  if(!NetworkUtils.isValidPort(port))
      {
          throw new ValidationException(ERR_PORT_RANGE);
      }
      // Parsing is done only after NetworkUtils.isValidPort accepts the string, so parseInt is
      // expected not to throw here.
      _listenerPort = Integer.parseInt(port);
  }

  /**
   * Gets the port that devices will use for communication with their HTTP driver.
   */
  @ApiModelProperty
  @XmlElement(name = "port")
  public int getListenerPort()
  {
    return _listenerPort;
  }

  /**
   * Sets the socket Timeout that devices will use for communication with their HTTP driver.
   */
  public final void setListenerReadTimeout(int readTimeoutMillis) throws ValidationException
  {
    // Both bounds are inclusive: 0 through 7,200,000 ms (120 minutes) is accepted.
    if ( readTimeoutMillis < 0
      || readTimeoutMillis > MAX_TIMEOUT_MILLIS)
    {
      throw new ValidationException(ERR_TIMEOUT_RANGE);
    }
    _listenerReadTimeoutMillis = readTimeoutMillis;
  }
  
  /**
   * Gets the idle timeout in milliseconds.
   */
  public int getIdleTimeoutMillis() 
  {
    return _idleTimeoutMillis;
  }

  /**
   * Unlike the read timeout, this setter performs no range check.
   */
  public void setIdleTimeoutMillis(int idleTimeoutMillis) 
  {
    _idleTimeoutMillis = idleTimeoutMillis;
  }

  @ApiModelProperty
  @XmlElement(name = "readTimeoutMillis")
  @Timespan(value = TimeUnit.MILLISECONDS, displayTimeUnit = TimeUnit.MILLISECONDS)
  public final int getListenerReadTimeout()
  {
    return _listenerReadTimeoutMillis;
  }

  
  public String getListenerPortStr() {
    return Integer.toString(_listenerPort);
  }

  /**
   * Gets the interface type the listener is listening on
   * 
   * @return the interface the listener is listening on
   */
  @ApiModelProperty
  @XmlElement(name = "interface")
  @EnumValue(ListenerInterfaceType.class)
  public ListenerInterfaceType getListenerInterfaceType()
  {
    return _listenerInterfaceType;
  }
  
  public void setListenerInterfaceType(ListenerInterfaceType type) 
  {
    _listenerInterfaceType = type;
  }

  /**
   * Sets the interface the listener should use for communication.
   * 
   * @param typeId the id of the ListenerInterfaceType to use.
   */
  @SuppressWarnings("deprecation")
  @Deprecated
  public void setListenerInterface(int typeId)
  {
    // The interface type takes whatever getById returns for an unknown id.
    _listenerInterfaceType = ListenerInterfaceType.getById(typeId);
    setMarkedToBeSaved(true);
  }

  /**
   * @return returns whether the listening interface is wan or not
   */
  public boolean isListenerWan()
  {
    return _listenerInterfaceType == ListenerInterfaceType.WAN;
  }

  /**
   * Gets if the device IP address should be used for the provided IP.
   * 
   * @return If the device IP address should be used for the provided IP.
   */
  @ApiModelProperty
  @XmlElement
  public boolean isUseDeviceIp()
  {
    return _useDeviceIp;
  }

  /**
   * Sets if the device IP address should be used for the provided IP.
   * 
   * @param if the device IP address should be used for the provided IP.
   */
  public void setUseDeviceIp(boolean useDeviceIp)
  {
    _useDeviceIp = useDeviceIp;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void doValidate(String c) throws MultiFieldValidationException
  {
    // nothing to validate here
  }


  /**
   * If the listener policy has an SSL Termination Policy Name defined, make sure that there is a
   * policy with that name. Add validation error of policy does not exist.
   */
  protected void validateSslEnabledListenerPolicies(boolean isHttpsEnabled, String name,
      MultiFieldValidationException errors)
  {
    if (isHttpsEnabled)
    {
      // The name check happens only when HTTPS is enabled. A missing name and an unknown name give
      // separate error codes, 101 and 102.
      if (StringUtils.isBlank(name))
      {
        errors.addError(ERRCODE_NO_SSL_POLICY, ERR_NO_SSL_POLICY);
      }
      else
      {
        if (SecurityPolicyManager.getInstance().getSslTerminationPolicy(name) == null)
        {
          errors.addError(ERRCODE_BAD_SSL_POLICY, ERR_BAD_SSL_POLICY);
        }
      }
    }
  }

  @Override
  protected boolean isSocketUp()
  {
    return fA.B(getListenerIp(), getListenerPort());
  }

  /**
   * 
   * Returns the external URL for this listener, using the external listener IP and the listener
   * port.
   * 
   * @return The external url of the peer
   */
  public String getURL()
  {
    return getURL("");
  }

  /**
  * 
  * Returns the external URL for this listener object.
  * 
  * @return The external url of the peer
  */
  public String getURL(String path)
  {
    return getURL(path, getListenerIp());
  }

  protected String getURL(String path, String listener_ip)
  {
    String protocol = getListenerProtocolString();
    // Addresses that NetworkUtils.H flags are rewritten by NetworkUtils.Q before the URL is built.
    String ip = (NetworkUtils.H(listener_ip)) ? NetworkUtils.Q(listener_ip) : listener_ip;
    return ServerPolicyInfo.buildUrl(protocol, ip, getListenerPort(), path);
  }

  /**
   * Gets a ServerPolicyInfo representing this TCP listener policy and defauks some values. This
   * object can be used to generate a new peer.
   * 
   * @return The ServerPolicyInfo this policy represents
   */
  public ServerPolicyInfo getServerPolicyInfo()
  {
    // The protocol is set again here, after ListenerPolicy has already set it. The effective IP is
    // reported, not the stored one.
    ServerPolicyInfo info = super.getServerPolicyInfo();
    info.setIp(getListenerIp());
    info.setPort(getListenerPort());
    info.setProtocol(getListenerProtocolString());
    info.setUseDeviceIp(isUseDeviceIp());

    return info;
  }
}
