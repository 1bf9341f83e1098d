package com.ralreza.server.process.task;

import com.ralreza.license.Feature;
import com.ralreza.license.LicenseManagerFactory;
import com.ralreza.server.ManagedObject;
import com.ralreza.server.listener.ProcessState;
import com.ralreza.server.process.DataFunnel;
import com.ralreza.server.process.DataFunnelExportException;
import com.ralreza.server.process.ProcessException;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.util.Map;

/**
 * <p>This abstract base class is for the basic structure and functionality
 * of a TrustTask.</p> Extend this class for adding a new TrustTask.  Security
 * derives from Task, and will be associated with a TaskList in an Process.
 */
@com.ralreza.annotation.DisplayType(key="TL_TYPE")
@com.ralreza.annotation.Icon(file="tasks/security.png")
public abstract class Security extends Task
{
  /**
   * Create a task for performing XML security operations with a
   * policy.
   *
   * @param strName the name of the task
   * @param strResponsePolicy the name of the policy
   * @param paths  the paths this task will process
   */
  protected Security(String strName, String strResponsePolicy,
                     XPath[] paths)
  {
    _name = strName;
    _policy = strResponsePolicy;
    setXPaths(paths);
  }

  /**
   * get the name of this task
   *
   * @return The name of this task.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Set the name of this task.
   *
   * @param strName the name of the task.
   */
  public void setName(String strName)
  {
    _name = strName;
  }

  /**
   * get the name of the policy which will be used to validate the inbound
   * XML document
   *
   * @return the name of the policy which will be used to validate the
   *         inbound XML document
   */
  @com.ralreza.annotation.Dependency(H="getPolicyType")
  public String getPolicy()
  {
    return _policy;
  }

  /**
   * Gets the ManagedObject class of the associated policy.
   *
   * @return  the ManagedObject class of the associated policy.
   */
  public abstract Class<? extends ManagedObject> getPolicyType();

  /**
   * set the name of the policy which will applied to the incoming XML
   * document.
   *
   * @param strRequestPolicy the name of the policy which will applied to the
   *                         incoming XML document.
   */
  public void setPolicy(String strRequestPolicy)
  {
    _policy = strRequestPolicy;
  }

  /**
   * Get the array of XPaths
   *
   * @return the array of XPaths
   */
  public XPath[] getXPaths()
  {
    // Returns the live array, so a caller that edits it also changes what this task holds, but not
    // the parallel string and namespace arrays.
    return _paths;
  }

  /**
   * Set the array of XPaths; a null array is ignored
   */
  public void setXPaths(XPath[] paths)
  {
    // A null array leaves the previous paths, xpaths and namespaces in place rather than clearing
    // them.
    if (paths != null)
    {
      _paths = paths;
      // The two parallel arrays are rebuilt from the paths so index i of each always describes
      // paths[i]; a null element in paths throws here.
      _xpaths = new String[paths.length];
      // Generic array creation is not allowed in Java, so a raw Map array is created and assigned
      // unchecked.
      _namespaces = new Map[paths.length];
      for(int count = 0; count < paths.length; count++)
      {
        XPath path = paths[count];
        _xpaths[count] = path.getXPath();
        _namespaces[count] = path.getNamespaces();
      }
    }
  }

  /**
   * Get the array of XPaths
   *
   * @return the array of XPaths
   */
  public String[] getXPathsArray()
  {
    return _xpaths;
  }

  /**
   * Get the array of namespaces
   *
   * @return the array of namespaces
   */
  public Map<String, String>[] getNamespacesArray()
  {
    return _namespaces;
  }

  /**
   * Executes the task.
   *
   * @param funnel the data funnel
   * @throws com.ralreza.server.process.ProcessException  if an error occurs
   */
  @Override
  public void execute(DataFunnel funnel, ProcessState state)
    throws ProcessException
  {
    //$JL-EXC$  wrappering up more checked exceptions
    if (!funnel.D())
    {
      // The whole body runs only when the funnel's D check is false; otherwise the task does
      // nothing.
      try
      {
        // Licensing is checked on every execution, before any subclass work, so an unlicensed
        // feature fails without touching the funnel.
        if (!LicenseManagerFactory.getLicenseManagerInstance()
                                .supportsFeature(Feature.XML_SECURITY))
        {
          throw new ProcessException(ResourceBundleWrapper.LOGGING.getString(
                  "FSP_XML_SECURITY_NOT_LICENSED"));
        }

        secureExecute(funnel, state);
      }
      catch (com.ralreza.server.security.SecurityException | DataFunnelExportException e)
      {
        // Checked security and export failures are wrapped so callers only handle
        // ProcessException.
        throw new ProcessException(e);
      }

      // The same check is repeated after the secure operation; it becoming true here is treated as
      // an error, logged and thrown.
      if(funnel.D())
      {
        SYSTEM_LOG.F("FSP_EMPTY_RESULT");

        throw new ProcessException(ResourceBundleWrapper.LOGGING.getString(
                "FSP_EMPTY_RESULT"));
      }
    }
  }

  /**
   * Executes the task.  The token data is XML data on which the security
   * operation will be performed.
   *
   * @param funnel the data funnel
   * @throws com.ralreza.server.process.ProcessException  if an error occurs
   * @throws com.ralreza.server.process.DataFunnelExportException
   *                      if an error occurs
   * @throws com.ralreza.server.security.SecurityException
   *                      if an error occurs
   */
  public abstract void secureExecute(DataFunnel funnel, ProcessState state)
    throws ProcessException, DataFunnelExportException,
           com.ralreza.server.security.SecurityException;

  public Security clone()
  {
    // super.clone copies array references, so each array is cloned to keep the copy from sharing
    // them; the elements themselves stay shared.
    Security obj = (Security)super.clone();
    if(_paths != null)
    {
      obj._paths = _paths.clone();
    }
    if(_xpaths != null)
    {
      obj._xpaths = _xpaths.clone();
    }
    if(_namespaces != null)
    {
      obj._namespaces = _namespaces.clone();
    }

    return obj;
  }

  @Override
  public String getTaskName()
  {
    // Returns null; subclasses supply the GUI name.
    return null;
  }

  @Override
  public boolean supportsStreaming()
  {
    return false;
  }

  private String _name = "";
  private String _policy = "";
  private XPath[] _paths = null;
  private String[] _xpaths = null;
  private Map<String, String>[] _namespaces = null;
}
