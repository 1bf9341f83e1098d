package com.ralreza.server.process.webservice;

import com.ralreza.annotation.DisplayType;
import com.ralreza.server.BaseManagedObject;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A web service policy.
 *
 */
@DisplayType(key="WEB_SERVICE_POLICY_TYPE")
public abstract class WebServicePolicy<T extends WebServicePolicy<T>> extends BaseManagedObject
{

  /**
   * Creates a new WebServicePolicy.
   * @param type  the web service type
   */
  public WebServicePolicy(WebServiceType type)
  {
    // Stored once; the field is final so the type never changes after construction.
    _webServiceType = type;
  }

  /**
   * Gets the type of the web service.
   * @return  the web service type
   */
  public final WebServiceType getWebServiceType()
  {
    return _webServiceType;
  }

  /**
   * Gets the configurator that is used to configure this model.
   * @return the configurator
   */
  public abstract A<T> getConfigurator();

  @Override
  public final String getDisplayType()
  {
    // Final so every subclass shows the type's policy display name rather than its own.
    return getWebServiceType().getPolicyDisplayName();
  }

  @XmlTransient
  public String getReferenceName()
  {
    return super.getReferenceName();
  }

  @XmlTransient
  public String getDisplayName()
  {
    return super.getDisplayName();
  }

  private final WebServiceType _webServiceType;
}
