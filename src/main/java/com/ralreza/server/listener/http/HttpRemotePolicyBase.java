/*
 * Holds the settings of one HTTP remote endpoint policy: the authentication flags and mode, SSL,
 * timeouts, dynamic routing, proxy use and a connection limit. It checks that these settings agree
 * and builds the URL for each outgoing request. The constructor fills in defaults through the
 * setters. The deprecated setters map older boolean flags onto AuthMode or RoutingMode and mark
 * the policy for saving. getRemoteURL can take its host and port from the request state instead of
 * the configured endpoint, and reuses URLs from a per-policy cache when it can.
 * getDisplayParameterMap turns every setting into labelled text for display and audit.
 */
package com.ralreza.server.listener.http;

import com.ralreza.annotation.DisplayType;
import com.ralreza.annotation.DependencyType;
import com.ralreza.annotation.Dependency;
import com.ralreza.server.MultiFieldValidationException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.fips.FipsManager;
import com.ralreza.server.listener.CommunicationManager;
import com.ralreza.server.listener.ProcessState;
import com.ralreza.server.listener.ProxyPolicy;
import com.ralreza.server.listener.TcpRemotePolicy;
import com.ralreza.server.logging.LogFormat;
import com.ralreza.server.security.SslInitiationPolicy;
import com.ralreza.server.security.access.UserPolicy;
import com.ralreza.util.StringUtils;
import com.ralreza.util.ZB;
import com.ralreza.util.resources.ResourceBundleWrapper;
import com.ralreza.util.validation.constraints.EnumValue;
import com.ralreza.util.NetworkUtils;
import com.wordnik.swagger.annotations.ApiModelProperty;
import com.wordnik.swagger.annotations.ApiParam;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.annotation.XmlElement;

@DisplayType(key = "HTTPRP_TYPE")
public abstract class HttpRemotePolicyBase extends TcpRemotePolicy
{
	/**
	 * getRemoteURL clears the cache only once it holds more than this many entries, so through
	 * that method a cache grows to at most 1001 URLs before it starts over.
	 */
	private static final int URL_CACHE_LIMIT = 1000;

	public static final String DEFAULT_REMOTE_SERVER_PORT = "80";

	public static final String DEFAULT_SSL_PORT = "443";

	public static final boolean DEFAULT_USE_BASIC_AUTH = false;

	public static final boolean DEFAULT_REMOTE_SERVER_ENABLE_SSL = false;

	public static final AuthMode DEFAULT_AUTH_MODE = AuthMode.NONE;

	public static final boolean DEFAULT_PROCESS_RESPONSE = false;

	public static final boolean DEFAULT_USE_CHUNKING = false;

	/**
	 * 10 seconds gives 10000 ms; the read default below is 10 minutes, or 600000 ms.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);

	public static final int DEFAULT_READ_TIMEOUT_MILLIS = (int) TimeUnit.MINUTES.toMillis(10);

	/**
	 * Each error code is passed to doValidate together with the message under it.
	 */
	public static final int ERROR_CODE_NO_USER = 102;

	public static final String ERR_NO_USER = ResourceBundleWrapper.LOGGING.getString("HTTPRP_NO_USER");

	public static final int ERROR_CODE_NO_AUTH_MODE = 103;

	public static final String ERR_NO_AUTH_MODE = ResourceBundleWrapper.LOGGING.getString("HTTPRP_NO_AUTH_MODE");

	/**
	 * The basic and digest flags only pick a scheme; doValidate rejects either one when _authMode
	 * is NONE, and the display map counts them into one number.
	 */
	private boolean _useBasicAuth;
	private boolean _useDigestAuth;
	private boolean _useAwsSignature;
	private boolean _isRemoteServerSSLEnabled;
	private boolean _processResponse;
	private boolean _useChunking;

	/**
	 * Starts true and is cleared only by disableCache; nothing shown here sets it back to true.
	 */
	private boolean _useCache = true;
	private boolean _dynamicEndpointRouting;
	private boolean _followRedirects;
	private boolean _proxyClientUserAgentOverride;
	private boolean _proxyClientUserAgent;
	private boolean _useProxy;

	private boolean _limitConnections;

	/**
	 * Shown in the display map only while _limitConnections is true; otherwise the map shows the
	 * unlimited text.
	 */
	private int _connectionLimit;

	private AuthMode _authMode;
	private String _routingAttribute;
	private RoutingMode _routingMode;
	private String _httpAuthenticationUserPolicy;
	private String _sslInitiationPolicy;
	private String _proxyPolicy;
	private String _accessKey;
	private String _secretKey;

	private int _connectTimeoutMillis;
	private int _readTimeoutMillis;

	/**
	 * Has no range check and no default, so it starts at 0, which the display map shows as an
	 * empty string.
	 */
	private int _dnsTimeoutMillis;

	public enum RoutingMode
	{
		HostHeader,

		Attribute
	}

	public HttpRemotePolicyBase()
	{
		super();
		// The setters called here declare the checked ValidationException, so a try block is
		// needed even though the default timeouts are not negative and pass the checks.
		try
		{
			setRemoteServerPort(DEFAULT_REMOTE_SERVER_PORT);
			setUseBasicAuthentication(DEFAULT_USE_BASIC_AUTH);
			setRemoteServerSSLEnabled(DEFAULT_REMOTE_SERVER_ENABLE_SSL);
			setSSLInitiationPolicy("");
			setAuthMode(DEFAULT_AUTH_MODE);
			setProcessResponse(DEFAULT_PROCESS_RESPONSE);
			setUseChunking(DEFAULT_USE_CHUNKING);
			setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS);
			setReadTimeout(DEFAULT_READ_TIMEOUT_MILLIS);
			_proxyPolicy = "";
		}
		catch (ValidationException ve)
		{
			ve.printStackTrace();
		}
	}

	@ApiModelProperty
	@XmlElement
	@Override
	public boolean isProcessResponse()
	{
		return _processResponse;
	}

	public void setProcessResponse(boolean processResponse)
	{
		_processResponse = processResponse;
	}

	@ApiModelProperty
	@XmlElement
	public boolean isUseChunking()
	{
		return _useChunking;
	}

	public void setUseChunking(boolean useChunking) throws ValidationException
	{
		_useChunking = useChunking;
	}

	@Deprecated
	public void setPropagateBasicAuthentication(boolean enableProp)
	{
		// A false argument leaves _authMode as it was, but the policy is still marked to be saved.
		if (enableProp)
		{
			_authMode = AuthMode.PROPAGATE;
		}
		setMarkedToBeSaved(true);
	}

	@Deprecated
	public void setSpecifyBasicAuthentication(boolean enableSpecify)
	{
		if (enableSpecify)
		{
			_authMode = AuthMode.STATIC;
		}

		setMarkedToBeSaved(true);
	}

	public enum AuthMode
	{
		NONE,

		STATIC,

		DYNAMIC,

		PROPAGATE
	}

	@ApiParam(defaultValue = "NONE")
	@ApiModelProperty
	@XmlElement(name = "remoteAuthentication")
	@EnumValue(AuthMode.class)
	public AuthMode getAuthMode()
	{
		return _authMode;
	}

	public void setAuthMode(AuthMode authMode)
	{
		_authMode = authMode;
	}

	@ApiModelProperty
	@XmlElement(name = "useBasicAuth")
	public boolean isUseBasicAuthentication()
	{
		return _useBasicAuth;
	}

	public void setUseBasicAuthentication(boolean basicAuth)
	{
		_useBasicAuth = basicAuth;
	}

	public boolean isUseDigestAuthentication()
	{
		return _useDigestAuth;
	}

	public void setUseDigestAuthentication(boolean digestAuth)
	{
		_useDigestAuth = digestAuth;
	}

	public boolean isUseAwsSignature()
	{
		return _useAwsSignature;
	}

	public void setUseAwsSignature(boolean awsSign)
	{
		_useAwsSignature = awsSign;
	}

	@ApiModelProperty
	@XmlElement
	@Dependency(type = UserPolicy.class, C = true, A = DependencyType.STRONG, I = "isUserAuthenticationActive")
	public String getHttpAuthenticationUserPolicy()
	{
		return _httpAuthenticationUserPolicy;
	}

	/**
	 * True only for STATIC mode with a non-blank user policy name; a name made only of spaces
	 * counts as inactive.
	 */
	public boolean isUserAuthenticationActive()
	{
		return (getAuthMode() == AuthMode.STATIC && !StringUtils.isBlank(getHttpAuthenticationUserPolicy()));
	}

	public void setHttpAuthenticationUserPolicy(String userName)
	{
		_httpAuthenticationUserPolicy = userName;
	}

	public void setRemoteServerSSLEnabled(boolean enableSSL)
	{
		_isRemoteServerSSLEnabled = enableSSL;
	}

	@ApiModelProperty
	@XmlElement(name = "enableSSL")
	public boolean isRemoteServerSSLEnabled()
	{
		return _isRemoteServerSSLEnabled;
	}

	@ApiModelProperty
	@XmlElement
	@Dependency(type = SslInitiationPolicy.class, C = true, A = DependencyType.STRONG, I = "isRemoteServerSSLEnabled")
	public String getSSLInitiationPolicy()
	{
		return _sslInitiationPolicy;
	}

	public void setSSLInitiationPolicy(String sslInitiationPolicyId)
	{
		_sslInitiationPolicy = sslInitiationPolicyId;
	}

	@ApiModelProperty
	@XmlElement(name = "tcpConnectionTimeout")
	public int getConnectTimeout()
	{
		return _connectTimeoutMillis;
	}

	public void setConnectTimeout(int timeoutMillis) throws ValidationException
	{
		// Zero is accepted and appears in the display map as the default text. Any negative value
		// throws and leaves the old timeout in place.
		if (timeoutMillis >= 0)
		{
			_connectTimeoutMillis = timeoutMillis;
		} else
		{
			throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("HTTPRP_INVALID_CONNECT_TIMEOUT"));
		}
	}

	@ApiModelProperty
	@XmlElement(name = "tcpReadTimeout")
	public int getReadTimeout()
	{
		return _readTimeoutMillis;
	}

	public void setReadTimeout(int timeoutMillis) throws ValidationException
	{
		if (timeoutMillis >= 0)
		{
			_readTimeoutMillis = timeoutMillis;
		} else
		{
			throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("HTTPRP_INVALID_READ_TIMEOUT"));
		}
	}

	public int getDnsTimeout()
	{
		return _dnsTimeoutMillis;
	}

	/**
	 * Unlike the connect and read timeouts, this setter stores any value, negative ones included.
	 */
	public void setDnsTimeout(int timeoutMillis)
	{
		_dnsTimeoutMillis = timeoutMillis;
	}

	@Deprecated
	public void setUseHostHeader(boolean enableHostHeader)
	{
		// false selects Attribute routing but leaves _dynamicEndpointRouting as it was; true
		// selects HostHeader and turns dynamic routing on.
		RoutingMode routingMode = RoutingMode.Attribute;
		if (enableHostHeader)
		{
			routingMode = RoutingMode.HostHeader;
			setDynamicEndpointRouting(true);
		}
		setRoutingMode(routingMode);
		setMarkedToBeSaved(true);
	}

	public void setRoutingMode(RoutingMode routingMode)
	{
		_routingMode = routingMode;
	}

	public RoutingMode getRoutingMode()
	{
		return _routingMode;
	}

	public boolean isDynamicEndpointRouting()
	{
		return _dynamicEndpointRouting;
	}

	public void setDynamicEndpointRouting(boolean enableDynamicEndpointRouting)
	{
		_dynamicEndpointRouting = enableDynamicEndpointRouting;
	}

	public String getRoutingAttribute()
	{
		return _routingAttribute;
	}

	public void setRoutingAttribute(String routingAttribute)
	{
		_routingAttribute = routingAttribute;
	}

	public final boolean isProxyClientUserAgentOverride()
	{
		return _proxyClientUserAgentOverride;
	}

	public final void setProxyClientUserAgentOverride(boolean overrideProxyClientUserAgent)
	{
		_proxyClientUserAgentOverride = overrideProxyClientUserAgent;
	}

	public final boolean isProxyClientUserAgent()
	{
		return _proxyClientUserAgent;
	}

	public final void setProxyClientUserAgent(boolean proxyClientUserAgent)
	{
		_proxyClientUserAgent = proxyClientUserAgent;
	}

	public void setUseProxy(boolean useProxy)
	{
		_useProxy = useProxy;
	}

	public boolean isUseProxy()
	{
		return _useProxy;
	}

	public void setProxyPolicy(String proxyPolicyId)
	{
		_proxyPolicy = proxyPolicyId;
	}

	@ApiModelProperty
	@XmlElement
	@Dependency(type = ProxyPolicy.class, C = true, A = DependencyType.STRONG, I = "isUseProxy")
	public String getProxyPolicy()
	{
		return _proxyPolicy;
	}

	public final boolean isLimitConnections()
	{
		return _limitConnections;
	}

	public final void setLimitConnections(boolean b)
	{
		_limitConnections = b;
	}

	public final int getConnectionLimit()
	{
		return _connectionLimit;
	}

	public final void setConnectionLimit(int limit)
	{
		_connectionLimit = limit;
	}

	public void disableCache()
	{
		_useCache = false;
	}

	public final boolean isFollowRedirects()
	{
		return _followRedirects;
	}

	public final void setFollowRedirects(boolean followRedirects)
	{
		this._followRedirects = followRedirects;
	}

	public String getAccessKey()
	{
		return _accessKey;
	}

	public void setAccessKey(String accessKey)
	{
		_accessKey = accessKey;
	}

	public String getSecretKey()
	{
		return _secretKey;
	}

	public void setSecretKey(String secretKey)
	{
		_secretKey = secretKey;
	}

	@Override
	public void checkEnableAllowed() throws ValidationException
	{
		super.checkEnableAllowed();

		// In FIPS mode the policy may be enabled only with SSL to the remote server; the checks in
		// the superclass run first.
		if (FipsManager.getInstance().isFipsMode() && !isRemoteServerSSLEnabled())
		{
			throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("HTTPRP_FIPS_RESTRICTED"));
		}
	}

	@Override
	public void doValidate(String context) throws MultiFieldValidationException
	{
		MultiFieldValidationException mfe = new MultiFieldValidationException();
		// If the superclass validation throws, its exception leaves this method and the checks
		// below never run.
		super.doValidate(context);

		if ((isUseBasicAuthentication() || isUseDigestAuthentication()) && getAuthMode() == AuthMode.NONE)
		{
			mfe.addError(ERROR_CODE_NO_AUTH_MODE, ERR_NO_AUTH_MODE);
		}
		// Only null is tested here, so an empty user policy name passes validation.
		if (getAuthMode() == AuthMode.STATIC && getHttpAuthenticationUserPolicy() == null)
		{
			mfe.addError(ERROR_CODE_NO_USER, ERR_NO_USER);
		}

		if (mfe.getErrCount() > 0)
		{
			throw mfe;
		}
	}

	private String getRemoteProtocolAuditString()
	{
		// The message gets the protocol name and 1 or 0 for chunking, not the boolean itself.
		String theProtocol = isRemoteServerSSLEnabled() ? "https" : "http";

		@SuppressWarnings("boxing")
		Integer theUseChunking = isUseChunking() ? 1 : 0;

		return ResourceBundleWrapper.LOGGING.getString("HTTPRP_TS_PROTO", theProtocol, theUseChunking);
	}

	@Override
	public String getRemoteProtocolString()
	{
		return isRemoteServerSSLEnabled() ? "https" : "http";
	}

	public URL getRemoteURL(final String remotePath, final ProcessState state) throws MalformedURLException
	{
		URL url = null;
		String ip = getRemoteServerIp();
		int port = getRemoteServerPort();
		// Starts from the configured endpoint; dynamic routing replaces it only when the request
		// yields a non-blank target.
		boolean cacheable = true;
		if (isDynamicEndpointRouting())
		{
			String values = "";
			HttpServletRequest hsr = state.H();
			if (getRoutingMode().equals(RoutingMode.HostHeader))
			{
				// A non-blank value from state.m() wins over the request's Host header; with
				// neither, values stays empty and the configured endpoint is used.
				if (StringUtils.isBlank((CharSequence) state.m()))
				{
					if (hsr != null)
					{
						values = hsr.getHeader("Host");
					}
				} else
				{
					values = state.m();
				}
			} else
			{
				// In Attribute mode the state value under the configured attribute name is turned
				// into text with toString; a null value keeps the configured endpoint.
				Object attribute = state.V(getRoutingAttribute());
				if (attribute != null)
				{
					values = attribute.toString();
				}
			}
			if (!StringUtils.isBlank(values))
			{
				String vals = values.trim();
				// The port follows the last colon, which is the only one or closes a bracketed
				// IPv6 literal; a port that is no number makes the URL malformed.
				int i = vals.lastIndexOf(":");
				// Examples: "host:8081" gives host "host" and port 8081; "[::1]:8080" gives
				// "[::1]" and 8080. "::1" has an earlier colon and no bracket, so all of it
				// becomes the host and the configured port stays.
				if (i > 0 && (vals.indexOf(":") == i || vals.charAt(i - 1) == ']'))
				{
					ip = vals.substring(0, i);
					try
					{
						port = Integer.parseInt(vals.substring(i + 1));
					} catch (NumberFormatException e)
					{
						throw new MalformedURLException(vals);
					}
				} else
				{
					ip = vals;
				}
				// A routed target depends on the request, so its URL is never stored in or read
				// from the cache.
				cacheable = false;

				if (hsr != null)
				{
					String localHost = hsr.getLocalAddr();
					int localPort = hsr.getLocalPort();
					// Host and port are compared as exact strings against the local address and
					// port of the incoming request.
					if (ip.equals(localHost) && port == localPort)
					{
						// The target points back at this listener; fall back to the configured endpoint.
						SYSTEM_LOG.C("HTTPRP_LOOP_BACK_DETECTED",
								new Object[] { localHost, Integer.toString(localPort), remotePath });
						ip = getRemoteServerIp();
						port = getRemoteServerPort();
						cacheable = true;
					}
				}
			}
		}
		Map<String, String> parameterMap = state.w();
		Map<String, URL> urlCache = null;
		// The cache is looked up only when there are no parameters; then the path is remotePath
		// itself, which matches the key used by put below.
		if (cacheable && _useCache && (parameterMap == null || parameterMap.isEmpty()))
		{
			urlCache = CommunicationManager.getInstance().U(getReferenceName());
			url = urlCache.get(remotePath);
		}
		if (url == null)
		{
			String path = remotePath;
			// With parameters the path is built from them by ZB.B, and the result is never cached.
			if (parameterMap != null && !parameterMap.isEmpty())
			{
				cacheable = false;
				path = ZB.B(remotePath, parameterMap);
			}
			String protocol = isRemoteServerSSLEnabled() ? "https" : "http";
			// Omit the port from the URL when it is the protocol's default
			if (NetworkUtils.C(protocol, port))
			{
				port = -1;
			}
			url = new URL(protocol, ip, port, path);
			if (cacheable && _useCache && urlCache != null)
			{
				// Going past the limit clears the whole cache before the new entry goes in, so the
				// cache drops back to one entry.
				if (urlCache.size() > URL_CACHE_LIMIT)
				{
					urlCache.clear();
				}
				urlCache.put(path, url);
			}
		}
		return url;
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public Map<String, String> getDisplayParameterMap()
	{
		Map<String, String> parameterMap = super.getDisplayParameterMap();
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_PROTOCOL"), getRemoteProtocolAuditString());
		String theEndpoint = getRemoteServerIp() + ":" + getRemoteServerPortStr();
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_REMOTE_ADDRESS_OR_HOST_NAME"), theEndpoint);
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTPRP_PROXY_POLICY"), getProxyPolicy());
		// The mode code is 4 for an AWS signature no matter what the other flags say; otherwise
		// basic adds 1 and digest adds 2, so both give 3 and neither gives 0.
		int theMode = 0;
		if (isUseAwsSignature())
		{
			theMode = 4;
		} else
		{
			if (isUseBasicAuthentication())
			{
				theMode += 1;
			}
			if (isUseDigestAuthentication())
			{
				theMode += 2;
			}
		}
		String toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_TS_AUTH_TYPE", theMode);
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_REMOTE_HTTP_AUTH_TYPE"), toAudit);
		// The message key is built from the enum constant name, for example
		// HTTPRP_TS_RBASA_STATIC, so a new AuthMode constant needs a matching resource key.
		toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_TS_RBASA_" + getAuthMode(), getHttpAuthenticationUserPolicy());
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_REMOTE_HTTP_AUTH"), toAudit);
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_REMOTE_ACCESS_KEY_ID"), getAccessKey());
		// The secret key is never written to the map; a fixed mask takes its place.
		toAudit = "********";
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_REMOTE_SECRET_KEY"), toAudit);
		// With dynamic routing off the routing detail is a single space; on, it names either the
		// host header or the attribute.
		toAudit = " ";
		if (isDynamicEndpointRouting())
		{
			if (getRoutingMode().equals(RoutingMode.HostHeader))
			{
				toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_HOST_HEADER");
			} else
			{
				toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_ATTRIBUTE", getRoutingAttribute());
			}
		}
		String[] auditArray = {
			LogFormat.C(isDynamicEndpointRouting()), toAudit
		};
		toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_ROUTING_MODE", (Object[]) auditArray);
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTPRP_DYNAMIC_ENDPOINT_ROUTING"), toAudit);
		toAudit = getSSLInitiationPolicy();
		// The SSL initiation policy name is shown only while SSL is enabled; otherwise it is shown
		// as empty.
		if (!isRemoteServerSSLEnabled())
		{
			toAudit = "";
		}
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_SSL_INITIATION_POLICY"), toAudit);
		// A connect timeout of 0 shows the default text, a read timeout of 0 shows the none text,
		// and a DNS timeout of 0 shows an empty string.
		if (getConnectTimeout() == 0)
		{
			toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_TIMEOUT_DEFAULT");
		} else
		{
			// toSeconds truncates, so 1500 ms shows as 1 second and anything under 1000 ms shows
			// as 0 seconds.
			toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_TIMEOUT_SECONDS", TimeUnit.MILLISECONDS.toSeconds(getConnectTimeout()));
		}
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_TCP_CONNECT_TIMEOUT"), toAudit);
		if (getReadTimeout() == 0)
		{
			toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_TIMEOUT_NONE");
		} else
		{
			toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_TIMEOUT_SECONDS", TimeUnit.MILLISECONDS.toSeconds(getReadTimeout()));
		}
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_READ_TIMEOUT"), toAudit);
		if (getDnsTimeout() == 0)
		{
			toAudit = "";
		} else
		{
			toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_TIMEOUT_SECONDS", TimeUnit.MILLISECONDS.toSeconds(getDnsTimeout()));
		}
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_DNS_TIMEOUT"), toAudit);
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_TCP_LIMIT_CONNECTIONS"), LogFormat.C(isLimitConnections()));
		toAudit = (isLimitConnections()) ? Integer.toString(getConnectionLimit()) : ResourceBundleWrapper.LOGGING.getString("HTTP_TCP_UNLIMITED");
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_TCP_CONNECTION_LIMIT"), toAudit);
		@SuppressWarnings("boxing")
		Integer flag = isProcessResponse() ? 1 : 0;
		toAudit = ResourceBundleWrapper.LOGGING.getString("HTTPRP_TS_OFF_ON", flag);
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_PROCESS_RESPONSE"), toAudit);
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTP_ENABLED"), LogFormat.C(getEnabled()));
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTPRP_USE_PROXY"), LogFormat.C(isUseProxy()));
		toAudit = getOverrideProxyClientUserAgentString();
		parameterMap.put(ResourceBundleWrapper.LOGGING.getString("HTTPRP_PROXY_CLIENT_USER_AGENT"), toAudit);
		return parameterMap;
	}

	private final String getOverrideProxyClientUserAgentString()
	{
		String toReturn = ResourceBundleWrapper.LOGGING.getString("HTTPRP_PROXY_CLIENT_USER_AGENT_USE_SYSTEM_DEFAULT");
		// Without the override flag the system default text is shown and the value of
		// _proxyClientUserAgent is ignored.
		if (_proxyClientUserAgentOverride)
		{
			toReturn = LogFormat.C(_proxyClientUserAgent);
		}
		return toReturn;
	}
}
