package com.ralreza.web.uiobjects;

import com.ralreza.server.process.webservice.WebServicePolicy;
import com.ralreza.server.process.webservice.WebServiceType;

/**
 * User interface wrapper for a Web Service Policy.
 */
public class UiWebServicePolicy extends UiBaseManagedObject
{
    private static final long serialVersionUID = 1L;
    private final String _webServiceType;
    private final String _webServiceTypeDisplayName;
    private final String _webServiceTypePolicyDisplayName;
    private final String _webServiceTypePolicyDisplayNamePlural;

    /**
     * Creates a {@link UiWebServicePolicy} from a {@link WebServicePolicy}.
     *
     * @param wsPolicy the WebServicePolicy to create the UI version from
     */
    public UiWebServicePolicy(final WebServicePolicy<?> wsPolicy)
    {
        super(wsPolicy);
        // The type's names are copied when the wrapper is built, so a later change to the policy's
        // type is not reflected.
        final WebServiceType wsType = wsPolicy.getWebServiceType();
        // The enum constant name, usable as a stable identifier, unlike the localized display
        // names below.
        _webServiceType = wsType.name();
        _webServiceTypeDisplayName = wsType.getDisplayName();
        _webServiceTypePolicyDisplayName = wsType.getPolicyDisplayName();
        _webServiceTypePolicyDisplayNamePlural = wsType.getPolicyDisplayNamePlural();
    }

    /**
     * Accessor to the web service type, as a string.
     *
     * @return the web service type string
     */
    public final String getWebServiceType()
    {
        return _webServiceType;
    }


    /**
     * Accessor to the web service type's display name string.
     *
     * @return the web service type display name string
     */
    public final String getWebServiceTypeDisplayName()
    {
        return _webServiceTypeDisplayName;
    }


    /**
     * Accessor to the web service type's policy display name string.
     *
     * @return the web service type's policy display name string
     */
    public final String getWebServiceTypePolicyDisplayName()
    {
        return _webServiceTypePolicyDisplayName;
    }


    /**
     * Accessor to the web service type's policy plural display name string.
     *
     * @return the web service type's policy plural display name string
     */
    public final String getWebServiceTypePolicyDisplayNamePlural()
    {
        return _webServiceTypePolicyDisplayNamePlural;
    }

}
