package com.ralreza.server.security;

import com.ralreza.annotation.DisplayType;
import com.ralreza.annotation.DependencyType;
import com.ralreza.server.BaseManagedObject;
import com.ralreza.server.security.pki.CAGroup;
import com.ralreza.server.security.pki.FSTrustedKeyPair;
import com.ralreza.server.security.pki.PKIManager;
import com.ralreza.server.security.protocol.D;
import com.ralreza.util.ManagedObjectUtil;
import com.ralreza.util.StringUtils;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents an SSL policy.
 */
@DisplayType(key="SSL_POLICY_TYPE")
@XmlTransient
public abstract class SslPolicy extends BaseManagedObject
{
  /**
   * Protected constructor.
   *
   * @param strKeyPair The key pair from which to derive the server's ID
   */
  protected SslPolicy(String strKeyPair)
  {
    _keyPair = strKeyPair;
    // Arrays are cloned so that editing a policy's list never alters the shared defaults in D.
    _enabledProtocols = (String[]) D.d.clone();
    _enabledCipherSuites = (String[]) D.n.clone();
    // Defaults to true; any call to setEnabledCipherSuites turns it false for the object's life,
    // as nothing sets it back.
    _enableCipherSuites = true;
  }

  /**
   * Returns whether the SSL policy presents an authenticated peer identity.
   *
   * @return true if the SSL policy presents an authenticated peer identity;
   *         false otherwise
   */
  public abstract boolean presentAuthentication();

  /**
   * Returns the name of the key pair to use for the SSL policy.
   *
   * @return The name of the key pair to use for the SSL policy
   */
  @com.ralreza.annotation.Dependency(type=FSTrustedKeyPair.class,
                      A=DependencyType.STRONG)
  public String getKeyPair()
  {
    return _keyPair;
  }

  /**
   * Sets the name of the key pair to use for the SSL policy.
   *
   * @param strKeyPair The name of the key pair to use for the SSL policy
   */
  public void setKeyPair(String strKeyPair)
  {
    _keyPair = strKeyPair;
  }

  /**
   * Gets the CA group to use for SSL policy.
   *
   * @return The name of the CA group to use for SSL policy
   */
  public String getSignerGroup()
  {
    return _signerGroup;
  }

  /**
   * Sets the CA group for SSL policy.
   *
   * @param strSignerGroup The name of the CA group to use for the SSL
   *                       policy
   */
  public void setSignerGroup(String strSignerGroup)
  {
    _signerGroup = strSignerGroup;
  }

  /**
   * Gets the protocols to enable for this policy.
   *
   * @return the protocols
   */
  public String[] getEnabledProtocols()
  {
    // A copy is returned and stored in both directions so callers cannot alter the policy's array;
    // a null argument to the setter throws.
    return _enabledProtocols.clone();
  }

  /**
   * Sets the protocols to enable for this policy.
   *
   * @param protocols the protocols
   */
  public void setEnabledProtocols(String[] protocols)
  {
    _enabledProtocols = protocols.clone();
  }

  /**
   * Gets the cipher suites to enable for this policy.
   *
   * @return the cipher suites
   */
  @XmlTransient
  public final String[] getEnabledCipherSuites()
  {
    return _enabledCipherSuites.clone();
  }

  /**
   * Sets the cipher suites to enable for this policy.
   *
   * @param cipherSuites the cipher suites
   */
  public final void setEnabledCipherSuites(String[] cipherSuites)
  {
    // Passing null throws before the flag changes.
    _enabledCipherSuites = cipherSuites.clone();
    _enableCipherSuites = false;
  }

  /**
   * Gets the JDK version to use for cipher suite filtering.
   *
   * @return  the JDK version to use for cipher suite filtering
   */
  public double getCipherSuiteJdkVersion()
  {
    return _cipherSuiteJdkVersion;
  }

  /**
   * Sets the JDK version to use for cipher suite filtering.
   *
   * @param jdkVersion  the JDK version to use for cipher suite filtering
   */
  public void setCipherSuiteJdkVersion(double jdkVersion)
  {
    _cipherSuiteJdkVersion = jdkVersion;
  }

  @Override
  @XmlTransient
  public String getDisplayName()
  {
    return super.getDisplayName();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, String> getDisplayParameterMap()
  {
    Map<String, String> map = super.getDisplayParameterMap();
    String keyPairReference = getKeyPair();
    PKIManager pkiManager = PKIManager.getInstance();
    String keyPairName;
    // A null reference shows as empty; a reference with no matching key pair shows the raw
    // reference instead of a name.
    if (keyPairReference == null)
    {
      keyPairName = "";
    }
    else
    {
      FSTrustedKeyPair keyPair =
        pkiManager.getFSTrustedKeyPair(keyPairReference);
      keyPairName = keyPair == null ? keyPairReference :
                    ManagedObjectUtil.getDisplayString(keyPair);
    }
    map.put(ResourceBundleWrapper.LOGGING.getString("SSL_POLICY_KEYPAIR_PARAM"), keyPairName);
    String caGroupReference = getSignerGroup();
    String caGroupName;
    if (caGroupReference == null)
    {
      caGroupName = "";
    }
    else
    {
      // Same fallback as the key pair: missing group shows its reference name.
      CAGroup caGroup = pkiManager.getCAGroup(caGroupReference);
      caGroupName = caGroup == null ? caGroupReference :
                    ManagedObjectUtil.getDisplayString(caGroup);
    }
    map.put(ResourceBundleWrapper.LOGGING.getString("SSL_POLICY_CAGROUP_PARAM"), caGroupName);
    map.put(ResourceBundleWrapper.LOGGING.getString("SSL_POLICY_ENABLED_PROTOCOLS"),
            StringUtils.join((Object[]) getEnabledProtocols()));
    map.put(ResourceBundleWrapper.LOGGING.getString("SSL_POLICY_ENABLED_CIPHER_SUITES"),
            StringUtils.join((Object[]) getEnabledCipherSuites()));

    return map;
  }

  /**
   * Gets whether the SSL policy is in client mode.
   *
   * @return  whether the SSL policy is in client mode
   */
  public abstract boolean isClientMode();

  public SslPolicy clone()
  {
    SslPolicy obj = (SslPolicy)super.clone();
    // The arrays are cloned so the copy and original can change protocols and suites
    // independently.
    obj._enabledProtocols = _enabledProtocols.clone();
    obj._enabledCipherSuites = _enabledCipherSuites.clone();

    return obj;
  }

  /**
   * Returns whether to enable cipher suites.
   * @return whether to enabled cipher suites
   */
  public boolean isEnableCipherSuites()
  {
    return _enableCipherSuites;
  }

  public static final String LIST_LINK_URL = "/showSslList.do";

  /**
   * The name of the key pair to use for the SSL policy
   */
  private String _keyPair;

  /**
   * The name of the CA group for SSL policy
   */
  private String _signerGroup = "DEFAULT";

  /**
   * The protocols enabled for this policy.
   */
  private String[] _enabledProtocols;

  /**
   * The cipher suites enabled for this policy.
   */
  private String[] _enabledCipherSuites;

  /**
   * Whether to enable the cipher suites.
   */
  private boolean _enableCipherSuites;

  /**
   * The JDK version to use for cipher suite filtering.
   */
  private double _cipherSuiteJdkVersion;
}
