package com.ralreza.server.security.hsm;

import com.ralreza.annotation.DisplayType;
import com.ralreza.annotation.ListLink;
import com.ralreza.server.BaseManagedObject;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Objects of this type store attributes concerning an associated HSM PTK. It is important to note that an instance only
 * represents the state of one partition.
 * 
 */
@ListLink(format = LunaHsmPolicy.LIST_LINK_URL)
@DisplayType(key = "LUNAHSM_POLICY_TYPE", singleton = true)
public class LunaHsmPolicy extends BaseManagedObject implements HsmPolicy
{

    /**
     * The logical link URL for the list page in the UI.
     */
    public static final String LIST_LINK_URL = "/showLunaObjectList.do";

    /**
     * Shown in the display map in place of the real password so the secret never reaches the UI.
     */
    private static final String DUMMY_PASSWORD = "************";


    private String _tokenLabel;
    private String _tokenPassword;


    /**
     * Default Constructor.
     */
    public LunaHsmPolicy()
    {
    }


    /**
     * @return the _tokenLabel
     */
    public final String getTokenLabel()
    {
        return _tokenLabel;
    }


    /**
     * @param tokenLabel
     *            the tokenLabel to set
     */
    public final void setTokenLabel(String tokenLabel)
    {
        _tokenLabel = tokenLabel;
    }


    /**
     * @return the _tokenPassword
     */
    public final String getTokenPassword()
    {
        return _tokenPassword;
    }


    /**
     * @param tokenPassword
     *            the tokenPassword to set
     */
    public final void setTokenPassword(String tokenPassword)
    {
        _tokenPassword = tokenPassword;
    }


    /*
             * (non-Javadoc)
             * @see com.ralreza.server.BaseManagedObject#getReferenceName()
             */
    @Override
    @XmlTransient
    public String getReferenceName()
    {
        // Overridden only to add @XmlTransient, which keeps this property out of XML binding.
        return super.getReferenceName();
    }


    /*
             * (non-Javadoc)
             * @see com.ralreza.server.BaseManagedObject#getDisplayName()
             */
    @Override
    @XmlTransient
    public String getDisplayName()
    {
        // Overridden only to add @XmlTransient, which keeps this property out of XML binding.
        return super.getDisplayName();
    }


    /*
             * (non-Javadoc)
             * @see com.ralreza.server.BaseManagedObject#getDisplayParameterMap()
             */
    @Override
    public final Map<String, String> getDisplayParameterMap()
    {
        final Map<String, String> map = super.getDisplayParameterMap();
        // Adds entries to the map returned by the superclass, so that map must be writable.
        map.put(ResourceBundleWrapper.LOGGING.getString("LUNAHSM_POLICY_PARTITION_LABEL"),
                getTokenLabel());
        // The masked constant is shown whether or not a password is set.
        map.put(ResourceBundleWrapper.LOGGING.getString("LUNAHSM_POLICY_PASSWORD"),
                DUMMY_PASSWORD);
        return map;
    }


    /*
             * (non-Javadoc)
             * @see com.ralreza.server.BaseManagedObject#clone()
             */
    @Override
    public final LunaHsmPolicy clone()
    {
        return (LunaHsmPolicy) super.clone();
    }
}
