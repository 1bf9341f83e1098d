package com.ralreza.server.process.node;

import com.ralreza.annotation.ListLink;
import com.ralreza.util.ManagedObjectUtil;

import java.util.Map;

/**
 * <p>
 * This is a project node for an HTTP proxy project .
 * </p>
 */
@ListLink(format=HttpProxyProjectNode.LIST_LINK_URL)
@com.ralreza.annotation.DetailLink(format=HttpProxyProjectNode.LINK_URL)
@com.ralreza.annotation.DisplayType(key="HTTP_PROXY_PROJECT_NODE_DISPLAY_TYPE")
public class HttpProxyProjectNode extends FSProjectNode
{
  /**
   * The four proxy settings are plain fields with no checks; the getters return null until a
   * setter runs, and setting null is accepted.
   */
  private String _httpListener;
  private String _httpsListener;
  private boolean _inspectSsl;
  private String _sslTerminationPolicy;

  /**
   * Creates a new HttpProxyProjectNode.
   */
  public HttpProxyProjectNode()
  {
    // Delegates with an empty display name so both constructors set the node type the same way.
    this("");
  }

  /**
   * Creates a new HttpProxyProjectNode with the specified display name.
   *
   * @param displayName the display name for the node
   */
  public HttpProxyProjectNode(String displayName)
  {
    super(displayName);
    // Set after super so this value replaces whatever node type the parent constructor assigned.
    _nodeType = NodeType.HTTP_PROXY_PROJECT_NODE;
  }

  /**
   * Returns the HTTP listener to use for this proxy.
   *
   * @return the HTTP listener
   */
  public final String getHttpListener()
  {
    return _httpListener;
  }

  /**
   * Sets the HTTP listener to use for this proxy.
   *
   * @param listener the HTTP listener
   */
  public final void setHttpListener(String listener)
  {
    _httpListener = listener;
  }

  /**
   * Returns the HTTPS listener to use for this proxy.
   *
   * @return the HTTPS listener
   */
  public final String getHttpsListener()
  {
    return _httpsListener;
  }

  /**
   * Sets the HTTPS listener to use for this proxy.
   *
   * @param listener the HTTPS listener
   */
  public final void setHttpsListener(String listener)
  {
    _httpsListener = listener;
  }

  /**
   * Returns whether to inspect the SSL traffic.
   *
   * @return whether to inspect the SSL traffic
   */
  public final boolean isInspectSsl()
  {
    return _inspectSsl;
  }

  /**
   * Sets whether to inspect the SSL traffic.
   *
   * @param inspectSsl whether to inspect the SSL traffic
   */
  public final void setInspectSsl(boolean inspectSsl)
  {
    _inspectSsl = inspectSsl;
  }

  /**
   * Returns the SSL termination policy name.
   *
   * @return the policy name
   */
  public final String getSslTerminationPolicy()
  {
    return _sslTerminationPolicy;
  }

  /**
   * Sets the SSL termination policy name.
   *
   * @param policy the policy name
   */
  public final void setSslTerminationPolicy(String policy)
  {
    _sslTerminationPolicy = policy;
  }

  @Override
  public HttpProxyProjectNode clone()
  {
    // The cast holds because super.clone keeps the runtime class; the fields are Strings and a
    // boolean, so the shallow copy shares nothing mutable.
    return (HttpProxyProjectNode) super.clone();
  }

  @Override
  public Map<String, String> getDisplayParameterMap()
  {
    return ManagedObjectUtil.getParameters(this);
  }

  /**
   * Format string whose single %s is filled with one parameter, so only one value should be
   * substituted.
   */
  public static final String LINK_URL = "/webadmin/http/ProxyPolicyscreen/%s";

  public static final String LIST_LINK_URL = "/webadmin/http/ProxyPolicies";

}
