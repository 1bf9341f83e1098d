/*
 * Copies an HTTP remote policy's response-processing, authentication and SSL settings into flags
 * for the user interface, after the TCP remote parent has filled in the address, protocol and
 * other shared fields. The constructor also builds one readable authentication summary from
 * localized messages and stores it through setAuthentication. The setters afterwards change only
 * their own fields and never rebuild that summary.
 */
package com.ralreza.web.uiobjects;

import com.ralreza.server.listener.http.HttpRemotePolicyBase;
import com.ralreza.server.security.SecurityPolicyManager;
import com.ralreza.server.security.SslInitiationPolicy;
import com.ralreza.util.StringUtils;
import com.ralreza.web.WebUtils;

/**
 * Data transfer object for a Http Remote Policy.
 *
 */
public class UiHttpRemotePolicyBase extends UiTcpRemotePolicy
{
    private static final long serialVersionUID = 1L;
    private boolean _useBasicAuth;
    private boolean _useDigestAuth;
    private boolean _isRemoteServerSSLEnabled;
    /**
     * Name of the SSL initiation policy; the constructor resolves it through SecurityPolicyManager
     * to decide whether client certificate authentication is listed.
     */
    private String _sslInitiationPolicy;
    private String _httpAuthenticationUserPolicy;
    private boolean _processResponse;

    public UiHttpRemotePolicyBase(final HttpRemotePolicyBase hrpb)
    {
        super(hrpb);
        setProcessResponse(hrpb.isProcessResponse());
        setUseBasicAuthentication(hrpb.isUseBasicAuthentication());
        setUseDigestAuthentication(hrpb.isUseDigestAuthentication());
        setHttpAuthenticationUserPolicy(hrpb.getHttpAuthenticationUserPolicy());
        setRemoteServerSSLEnabled(hrpb.isRemoteServerSSLEnabled());
        setSSLInitiationPolicy(hrpb.getSSLInitiationPolicy());
        // Every HTTP remote policy is shown as able to authenticate and to process responses,
        // whatever its settings.
        setCanAuth(true);
        setCanProcess(true);

        // Each enabled method appends its message, with a comma separator once the text is
        // non-blank. With basic and digest both on and no client certificate, the result is the
        // basic text, a comma and space, then the digest text; with nothing enabled it stays
        // empty.
        String authentication = "";
        if (hrpb.isUseBasicAuthentication())
        {
            authentication = WebUtils.lookupMessage("serverList.basicAuth");
        }
        if (hrpb.isUseDigestAuthentication())
        {
            if (!StringUtils.isBlank(authentication))
            {
                authentication += ", ";
            }
            authentication += WebUtils.lookupMessage("serverList.digestAuth");
        }
        if (hrpb.isRemoteServerSSLEnabled())
        {
            final SslInitiationPolicy sslPol = SecurityPolicyManager.getInstance().getSslInitiationPolicy(
                    hrpb.getSSLInitiationPolicy());
            // Client SSL is listed only when SSL is on, the named policy exists and it presents a
            // certificate to the backend; a missing policy adds nothing.
            if (sslPol != null && sslPol.getPresentCertificateToBackend())
            {
                if (!StringUtils.isBlank(authentication))
                {
                    authentication += ", ";
                }
                authentication += WebUtils.lookupMessage("serverList.sslClientAuth");
            }
        }
        setAuthentication(authentication);
    }

    /**
     * Returns true if responses should be processed.
     *
     * @return true if responses should be processed.
     */
    public boolean isProcessResponse()
    {
        return _processResponse;
    }

    public void setProcessResponse(final boolean processResponse)
    {
        _processResponse = processResponse;
    }

    public boolean isUseBasicAuthentication()
    {
        return _useBasicAuth;
    }

    public void setUseBasicAuthentication(final boolean useBasicAuth)
    {
        _useBasicAuth = useBasicAuth;
    }

    public boolean isUseDigestAuthentication()
    {
        return _useDigestAuth;
    }

    public void setUseDigestAuthentication(final boolean useDigestAuth)
    {
        _useDigestAuth = useDigestAuth;
    }

    public String getHttpAuthenticationUserPolicy()
    {
        return _httpAuthenticationUserPolicy;
    }

    public void setHttpAuthenticationUserPolicy(final String name)
    {
        _httpAuthenticationUserPolicy = name;
    }

    public void setRemoteServerSSLEnabled(final boolean remoteServerSSLEnabled)
    {
        _isRemoteServerSSLEnabled = remoteServerSSLEnabled;
    }

    public boolean isRemoteServerSSLEnabled()
    {
        return _isRemoteServerSSLEnabled;
    }

    public String getSSLInitiationPolicy()
    {
        return _sslInitiationPolicy;
    }

    public void setSSLInitiationPolicy(final String name)
    {
        _sslInitiationPolicy = name;
    }
}
