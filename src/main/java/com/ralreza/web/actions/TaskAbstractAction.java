/*
 * Base Struts action for editing one task inside a task list, dispatched on the mapping parameter:
 * "new" prepares an unsaved task, "save" and "apply" both save, and anything else loads an
 * existing task into the form. getTask is the central lookup: for a new form it builds a task
 * through the subclass's createTask, names it and inserts its reference into the task list at a
 * position derived from the selection; otherwise it finds the task by reference name or by form
 * index. save copies form fields onto the task, stores it through saveTask and, for a new task,
 * persists the task list and clears the new flag before repopulating. Static helpers read uploads
 * and detect task lists that would contain themselves.
 */
package com.ralreza.web.actions;

import com.ralreza.server.AbstractManager;
import com.ralreza.server.listener.ProcessState;
import com.ralreza.server.listener.error.ErrorManager;
import com.ralreza.server.process.NamespaceManager;
import com.ralreza.server.process.task.ProcessType;
import com.ralreza.server.process.task.Task;
import com.ralreza.server.process.task.TaskList;
import com.ralreza.server.process.task.TaskListGroup;
import com.ralreza.server.process.task.TaskListManager;
import com.ralreza.util.NameComparators;
import com.ralreza.util.LimitExceededException;
import com.ralreza.util.StringUtils;
import com.ralreza.util.StreamUtils;
import com.ralreza.util.i;
import com.ralreza.web.WebUtils;
import com.ralreza.web.forms.TaskForm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;
import org.mortbay.jetty.servlet.ServletHttpRequest;

public abstract class TaskAbstractAction extends Action {
  /**
   * Right shift that turns a byte count into whole megabytes (1 << 20 bytes) for the
   * file-too-large message.
   */
  public static final int MB_SHIFT = 20;

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    ActionErrors errors = WebUtils.getOrCreateErrors(request);
    ActionMessages messages = WebUtils.getOrCreateMessages(request);
    String param = mapping.getParameter();
    TaskForm tf = (TaskForm) form;

    if ("new".equals(param)) {
      create(tf, errors, request);
    } else if ("save".equals(param)) {
      save(tf, errors, messages, request);
    } else if ("apply".equals(param)) {
      // "apply" takes exactly the same path as "save".
      save(tf, errors, messages, request);
    } else {
      populateForm(tf, errors, request);
      populateDropdowns(tf);
      populateTaskDropdowns(tf, errors, request);
    }

    return WebUtils.findForward(request, mapping, errors);
  }

  protected void populateTask(TaskForm taskForm, ActionErrors errors, HttpServletRequest request, Task task) throws Exception {
    // override to populate UI with specifics
  }

  /**
   * Adds the task when the manager has nothing under its reference name and modifies it otherwise;
   * nothing is stored once any error has been recorded.
   */
  protected void saveTask(TaskForm taskForm, ActionErrors errors, HttpServletRequest request, TaskList tl, Task task) throws Exception {
    TaskListManager tlm = TaskListManager.getInstance();

    if (errors.isEmpty()) {
      if (tlm.getTask(task.getReferenceName()) == null) {
        // new task
        tlm.addTask(task);
      } else {
        tlm.modifyTask(task);
      }
    }
  }

  protected TaskList getTaskList(TaskForm tf) {
    return TaskListManager.getInstance().getTaskList(tf.getTaskListReferenceName());
  }

  protected Task getTask(TaskForm tf, ActionErrors errors, TaskList tl) throws Exception {
    Task task = null;

    if (tl != null) {
      TaskListManager tlm = TaskListManager.getInstance();
      String taskRefNames[] = tl.getTaskReferenceNames();
      int index = tf.getIndex();

      // Each call with isNew set creates another task and inserts its reference into the list,
      // which is why save clears the flag after persisting the list.
      if (tf.isNew()) {
        // new task
        task = createTask(tf, errors);
        task.setDisplayName(task.getTaskName());

        String taskRefName = tlm.ï(tf.getTaskListReferenceName() + "-" + task.getDisplayName());

        task.setReferenceName(taskRefName);
        task.setTaskListReferenceName(tl.getReferenceName());
        task.setEnabled(true);
        task.setOnError(0);
        task.setAdminDomain(AbstractManager.t());

        // The position comes from the form selection through getIndex, falling back to the form's
        // index when nothing is selected.
        index = getIndex(tf.getSelected(), taskRefNames, index);

        tl.addTaskReferenceName(task.getReferenceName(), index);
        // The form keeps the insertion point, so later requests without a reference name find this
        // task by index.
        tf.setIndex(index);
      } else {
        String taskRefName = tf.getTaskReferenceName();
        boolean refNameMissing = StringUtils.isBlank(taskRefName);

        // With no reference name, the form index picks the task only when it lies inside the list;
        // otherwise the task stays null.
        if (refNameMissing && index >= 0 && index < taskRefNames.length) {
          task = tlm.getTask(taskRefNames[index]);
        } else if (!refNameMissing) {
          task = tlm.getTask(taskRefName);
          index = i.A(taskRefNames, taskRefName);

          // The index is written back only when the name was found in the list; otherwise the form
          // keeps its old index.
          if (index >= 0 && index < taskRefNames.length) {
            // recalculate this from the persisted array
            tf.setIndex(index);
          }
        }
      }
    }

    return task;
  }

  /**
   * Example with three references: no selection keeps index; {"1"} gives 1; a single listed name
   * gives its position, an unlisted name gives 3 (append); two or more selections also give 3.
   */
  private int getIndex(String sel[], String taskRefNames[], int index) {
    if (sel == null) {
      // new
    } else if (sel.length == 1) {
      if (NumberUtils.isNumber(sel[0])){
        // index
        
        index = Integer.parseInt(sel[0]);
      }
      else {
        // name
        index=i.A(taskRefNames, sel[0]);
        
        if (index<0||index>=taskRefNames.length) {
          index=taskRefNames.length;
        }
      }
    } else {
      index = taskRefNames.length;
    }

    return index;
  }

  protected void populateTaskDropdowns(TaskForm taskForm, ActionErrors errors, HttpServletRequest request) {

  }

  protected void populateForm(TaskForm tf, ActionErrors errors, HttpServletRequest request) {
    try {
      TaskList tl = getTaskList(tf);
      // A null task, such as from a missing list or unknown reference, leaves the form untouched
      // without any error.
      Task task = getTask(tf, errors, tl);

      if (task != null) {
        populateInternal(tf, task, tl);
        tf.setTaskDisplayName(task.getDisplayName());
        tf.setOnError(task.getOnError());
        tf.setErrorTemplateName(task.getErrorTemplateName());
        // Calls the five-argument hook, which by default forwards to the four-argument one, so
        // subclasses may override either.
        populateTask(tf, errors, request, task, tl);
      }
    } catch (Exception e) {
      WebUtils.addError(errors, e);
    }
  }

  protected void populateInternal(TaskForm tf, Task task, TaskList tl) {
    tf.setTaskListDisplayName(tl.getDisplayName());
    tf.setTaskReferenceName(task.getReferenceName());
    tf.setTaskType(task.getTaskName());
  }

  protected void populateDropdowns(TaskForm tf) {
    List list = ErrorManager.getInstance().ǧ();

    Collections.sort(list, NameComparators.CASE_INSENSITIVE);

    tf.setErrorTemplateDropdown(list);
  }

  protected void populateTask(TaskForm tf, ActionErrors errors, HttpServletRequest request, Task task, TaskList tl) throws Exception {
    populateTask(tf, errors, request, task);
  }

  protected abstract Task createTask(TaskForm tf, ActionErrors errors) throws Exception;

  protected void create(TaskForm tf, ActionErrors errors, HttpServletRequest request) {
    tf.setNew(true);

    populateForm(tf, errors, request);
    populateDropdowns(tf);
    populateTaskDropdowns(tf, errors, request);
  }

  protected void save(TaskForm tf, ActionErrors errors, ActionMessages messages, HttpServletRequest request) {
    try {
      // The normalized name is used only for the blankness test; the task receives the display
      // name as entered.
      String displayName = StringUtils.normalizeName(tf.getTaskDisplayName());
      // save form
      TaskList tl = getTaskList(tf);
      Task task = getTask(tf, errors, tl);

      if (StringUtils.isBlank(displayName)) {
        errors.add("taskDisplayName", new ActionMessage("common.error.required"));
      }

      // Task fields are set even when the name is blank, but saveTask then stores nothing because
      // the error is already recorded.
      if (task != null) {
        task.setDisplayName(tf.getTaskDisplayName());
        task.setOnError(tf.getOnError());
        task.setErrorTemplateName(tf.getErrorTemplateName());

        saveTask(tf, errors, request, tl, task);
      }

      // For a new task, the list holding the inserted reference is persisted, and the new flag
      // cleared so repopulating does not create a second task.
      if (errors.isEmpty() && tf.isNew()) {
        TaskListManager tlm = TaskListManager.getInstance();

        tlm.modifyTaskList(tl);

        // refresh
        tf.setNew(false);

        String refName;

        refName = tl.getReferenceName();

        // When the list's reference name differs from the form's and the request is Jetty's
        // ServletHttpRequest, the referenceName parameter is rewritten so the forwarded page reads
        // the current name.
        if (!tf.getTaskListReferenceName().equals(refName) && request instanceof ServletHttpRequest) {
          ServletHttpRequest shr = (ServletHttpRequest) request;

          shr.setParameterValue("referenceName", new String[] { refName });
        }
      }
    } catch (Exception e) {
      WebUtils.addError(errors, e);
    }

    if (errors.isEmpty()) {
      messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("task.configurationSaved"));

      // The form is repopulated from stored state only on success; on failure the values the user
      // entered stay in the form.
      populateForm(tf, errors, request);
    }

    populateDropdowns(tf);
    populateTaskDropdowns(tf, errors, request);
  }

  protected byte[] processDocument(TaskForm tf, ActionErrors errors, HttpServletRequest request) throws Exception {
    return processDocument(new ProcessState(), tf, errors, request);
  }

  protected byte[] processDocument(ProcessState ctx, TaskForm tf, ActionErrors errors, HttpServletRequest request) throws Exception {
    byte[] bytes = tf.getDocument();

    // The processed bytes and a flag are cached on the form so the task list is processed once;
    // the shorter overload supplies a fresh ProcessState.
    if (!tf.isProcessedDocument()) {
      bytes = TaskListAction.processDocument(tf.getTaskListReferenceName(), errors, tf.getIndex(), request, ctx);

      tf.setDocument(bytes);
      tf.setProcessedDocument(true);
    }

    return bytes;
  }

  public static byte[] readDocument(FormFile formFile, ActionErrors errors) {
    byte bytes[] = null;

    try {
      String fileName = formFile.getFileName();

      if (StringUtils.isBlank(fileName)) {
        WebUtils.addMessage(errors, "common.error.noFileSelected");

        return null;
      }

      InputStream is = formFile.getInputStream();

      try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
        // A LimitExceededException raised here is reported below as file too large, quoting the
        // same value shifted to megabytes.
        StreamUtils.A(is, baos, NamespaceManager.չ);
        bytes = baos.toByteArray();
      } finally {
        if (is != null) {
          is.close();
        }
      }

      // An empty upload records an error but still returns the zero-length array, not null.
      if (bytes.length == 0) {
        errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("common.error.fileIOException", fileName));
      }
    } catch (LimitExceededException ex) {
      Object args[] = new Object[] { formFile.getFileName(), (float) (NamespaceManager.չ >> MB_SHIFT) };

      errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("common.error.fileTooLarge", args));
    } catch (IOException IOe) {
      errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("common.error.fileIOException", formFile.getFileName(), IOe.getMessage()));
    }

    return bytes;
  }

  public static boolean isCircularReference(ProcessType pt, String containerName, String tlReferenceName) {
    TaskListManager tlm = TaskListManager.getInstance();

    // A task list is circular only when it is the container itself; for a group, membership
    // counts, and an unknown group or any other type is not circular.
    switch (pt) {
      case TASK_LIST:
        return containerName.equals(tlReferenceName);
      case TASK_LIST_GROUP: {
        TaskListGroup tlg = tlm.getTaskListGroup(containerName);

        return (tlg != null && tlg.containsTaskList(tlReferenceName));
      }
      default:
        break;
    }

    return false;
  }
}
