package com.ralreza.server.process.task;

import com.ralreza.server.BaseManagedObject;
import com.ralreza.server.ValidationException;
import com.ralreza.server.listener.error.Template;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * <p>This abstract base class is for the basic structure and functionality
 * of a Task.</p> Deriving from ManagedObject, each task will be
 * reference-able in the system, and will have events associated with it.
 */
@com.ralreza.annotation.ListLink(format=Task.LIST_LINK_URL)
@com.ralreza.annotation.DisplayType(key="TL_TYPE")
@com.ralreza.annotation.Icon(file="task.png")
public abstract class Task extends BaseManagedObject
  implements com.ralreza.server.process.H
{
  protected Task()
  {
  }

  /**
   * get the name of the task to be used by the GUI
   *
   * @return the name of the task to be used by the GUI
   */
  public abstract String getTaskName();

  /**
   * Returns whether the task is enabled for processing.
   *
   * @return whether the task is enabled for processing
   */
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Sets whether the task is enabled for processing.
   *
   * @param enabled whether the task is enabled for processing
   */
  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }

  /**
   * get the flag to set what to do if this task errors in processing
   *
   * @return the flag to set what to do if this task errors in processing
   */
  public int getOnError()
  {
    return _onError;
  }

  /**
   * set the associated integer constant to decide what the task should do
   * when it encounters an error in processing
   */
  public void setOnError(int nOnError)
  {
    try
    {
      // The checked parser exception is turned into an unchecked one so setters keep a plain
      // signature.
      checkOnError(nOnError);
    }
    catch (TaskParserException exSyntax)
    {
      throw new IllegalArgumentException(exSyntax.getMessage());
    }

    // Stored only after validation, so _onError is always 0 or 1.
    _onError = nOnError;
  }

  /**
   * Gets the name of the TaskList reference name.
   *
   * @return the reference name
   */
  public final String getTaskListReferenceName()
  {
    return _taskListReferenceName;
  }

  /**
   * Sets the name of the TaskList reference name.
   *
   * @param referenceName the reference name
   */
  public final void setTaskListReferenceName(String referenceName)
  {
    _taskListReferenceName = referenceName;
  }

  /**
   * get the name of the HTML template to be presented to the client if this
   * task causes a processing error
   *
   * @return the name of the HTML template to be presented to the client if
   *         this task causes a processing error
   */
  @com.ralreza.annotation.Dependency(type=Template.class)
  public String getErrorTemplateName()
  {
    return _strErrorTemplate;
  }

  /**
   * set the name of the errror template for the task
   *
   * @param strErrorTemplate the name of the errror template for the task
   */
  public void setErrorTemplateName(String strErrorTemplate)
  {
    // A null name is ignored, keeping the previous value; the field starts as empty string, which
    // keeps equals free of a null template.
    if (strErrorTemplate != null)
    {
      _strErrorTemplate = strErrorTemplate;
    }
  }

  /**
   * checks that the onError value is 0 or 1.
   *
   * @param oOnError   the onError value of the task.
   * @throws com.ralreza.server.process.task.TaskParserException if the value is invalid.
   */
  private static void checkOnError(int oOnError)
    throws TaskParserException
  {
    // Only 0 and 1 are accepted; for example 2 or -1 throws.
    if ((oOnError != 0) && (oOnError != 1))
    {
      throw new TaskParserException(
        ResourceBundleWrapper.LOGGING.getString("TL_INVALID_ON_ERROR",
                                         new Object[]{oOnError}));
    }
  }

  /**
   * hashCode is not overridden alongside this. Reference and display names must be non-null here
   * or equals throws.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof Task))
    {
      return false;
    }
    Task objTask = (Task)obj;
    return ((objTask.getReferenceName().equals(getReferenceName())) &&
            (objTask.getDisplayName().equals(getDisplayName())) &&
            (objTask.getErrorTemplateName().equals(getErrorTemplateName())) &&
            (objTask._enabled == _enabled) &&
            (objTask._onError == _onError));
  }

  /**
   * Gets whether the task supports streaming.
   *
   * @return whether the task supports streaming
   */
  public abstract boolean supportsStreaming();

  /**
   * Convenience method that determines if this is an identify task.
   *
   * @return  true if an identify task
   */
  public boolean isIdentify()
  {
    return false;
  }

  protected void validateName(String newName) throws ValidationException
  {
  }

  @XmlTransient
  public String getReferenceName()
  {
    return super.getReferenceName();
  }

  /**
   * Gets the display name for this task
   *
   * @return The display name for this task
   */
  @XmlTransient
  public String getDisplayName()
  {
    return super.getDisplayName();
  }

  @Override
  public Map<String, String> getDisplayParameterMap()
  {
    Map<String, String> map = super.getDisplayParameterMap();
    // Adds to the map returned by the parent, so the parent must return a mutable map.
    map.put(ResourceBundleWrapper.LOGGING.getString("TASK_ENABLED"),
            com.ralreza.server.logging.LogFormat.C(isEnabled()));

    map.put(ResourceBundleWrapper.LOGGING.getString("TASK_TYPE"),
            getTaskName());

    return map;
  }

  protected void flushCache()
  {
  }

  public Task clone()
  {
    return (Task)super.clone();
  }

  @Override
  public String[] getLinkParams()
  {
    String taskListReferenceName = getTaskListReferenceName();
    // The second parameter is the index computed from the task list and this task's reference
    // name, turned into text.
    return new String[]{taskListReferenceName,
            Integer.toString(D.A(taskListReferenceName,
                                                  getReferenceName()))};
  }

  @Override
  public String getListParam()
  {
    return getTaskListReferenceName();
  }

  /**
   * Returns whether the task references the specified TaskList group.
   *
   * @param taskListGroupReferenceName the reference name of the TaskList group
   * @return whether the task references the specified TaskList group
   */
  public boolean referencesTaskListGroup(String taskListGroupReferenceName)
  {
    return false;
  }

  public static final String LIST_LINK_URL = "/showTaskList.do?referenceName=%s";

  /**
   * Defaults are disabled and onError 0.
   */
  private boolean _enabled;
  private int _onError;
  private String _taskListReferenceName;

  /**
   * error handling template name
   */
  private String _strErrorTemplate = "";
}
