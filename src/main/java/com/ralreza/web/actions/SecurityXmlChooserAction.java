/*
 * Specialises the XML chooser action for Security tasks, whose configuration is a list of XPath
 * expressions picked against a sample document. execute handles the "removeElements" parameter
 * itself and passes every other parameter to the superclass: it rebuilds the task's XPaths without
 * the selected rows, refreshes the form, and saves only when no errors were recorded.
 * populateExpressionBuilder combines the task's XPaths with the processed document to fill the
 * node view and the expression table, and populateTaskDropdowns runs it whenever the base class
 * fills dropdowns. Subclasses supply populateDropdown.
 */
package com.ralreza.web.actions;

import com.ralreza.server.process.task.Security;
import com.ralreza.server.process.task.Task;
import com.ralreza.server.process.task.TaskList;
import com.ralreza.server.process.task.XPath;
import com.ralreza.util.StringUtils;
import com.ralreza.web.WebUtils;
import com.ralreza.web.forms.TaskForm;
import com.ralreza.web.forms.XmlChooserForm;
import com.ralreza.web.forms.XmlChooserForm.XPathElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class SecurityXmlChooserAction extends AbstractXmlChooserAction {
  public static final String NS_SOAP_ENVELOPE = ":Envelope";

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    ActionErrors errors = WebUtils.getOrCreateErrors(request);
    XmlChooserForm csf = (XmlChooserForm) form;
    String param = mapping.getParameter();

    if ("removeElements".equals(param)) {
      TaskList tl = getTaskList(csf);
      // The task is fetched once and passed down, so removal, refresh and save all act on the same
      // Security instance.
      Security task = (Security) getTask(csf, errors, tl);

      // remove=true turns an empty selection into an error instead of a rewrite; the form is still
      // refreshed and the errors forwarded.
      modifyExpressions(csf, tl, task, errors, request, true);
      populateInternal(csf, task, tl);
      populateDropdown(csf);
      populateExpressionBuilder(csf, errors, request, task);

      // saveTask checks errors too; checking here keeps a failed removal away from the task list
      // manager entirely.
      if (errors.isEmpty()) {
        super.saveTask(csf, errors, request, tl, task);
      }

      return WebUtils.findForward(request, mapping, errors);
    }

    return super.execute(mapping, form, request, response);
  }

  protected abstract void populateDropdown(XmlChooserForm csf);

  protected void populateExpressionBuilder(XmlChooserForm csf, ActionErrors errors, HttpServletRequest request, Security task) throws Exception {
    // Starts empty so a missing task still yields an empty expression table rather than a null
    // array.
    XPath paths[] = new XPath[0];

    if (task == null) {
      task = (Security) getTask(csf, errors, getTaskList(csf));
    }

    if (task != null) {
      paths = task.getXPaths();
    }

    // processDocument caches the processed bytes on the form, so repeated refreshes process the
    // document only once per form.
    byte[] xml = processDocument(csf, errors, request);

    populateNodeTask(csf, xml, paths, errors);
    populateExpressionTable(csf, paths);
  }

  protected void addElements(XmlChooserForm csf, ActionErrors errors, HttpServletRequest request) {
    try {
      List list = csf.getExpressionList();
      byte[] xml = processDocument(csf, errors, request);

      // A null document adds nothing; any exception becomes a form error instead of propagating.
      if (xml != null) {
        XPath[] paths = getSelectedXPaths(csf, xml);

        for (int i = 0; i < paths.length; i++) {
          list.add(new XPathElement(paths[i].getXPath(), paths[i].getNamespaces()));
        }
      }
    } catch (Exception e) {
      WebUtils.addError(errors, e);
    }
  }

  protected void modifyExpressions(XmlChooserForm csf, TaskList tl, Task task, ActionErrors errors, HttpServletRequest request, boolean remove) {
    String selected[] = csf.getSelectedExpressions();
    // Selected values are row indexes as strings, matched below with String.valueOf(i); a null
    // selection counts as empty.
    List elements = (selected == null) ? Collections.<String>emptyList() : Arrays.asList(selected);

    if (remove && elements.isEmpty()) {
      WebUtils.addMessage(errors, "common.error.nothingSelected");
    } else {
      try {
        // Without a task list, the passed task is replaced by one fetched from the form's own task
        // list.
        if (tl == null) {
          task = getTask(csf, errors, getTaskList(csf));
        }

        Security security = (Security) task;
        List paths = new ArrayList();
        List elementList = csf.getExpressionList();

        // Rows are rebuilt in table order, skipping selected rows when removing and any row with a
        // blank XPath, such as the empty advanced-mode row. Example: three rows with selection
        // {"1"} leave rows 0 and 2 as the task's XPaths.
        for (int i = 0; i < elementList.size(); i++) {
          if (remove && elements.contains(String.valueOf(i))) {
            continue;
          }

          XPathElement element = (XPathElement) elementList.get(i);
          String xPath = element.getXPath();
          Map namespaces = element.getNamespaces();

          if (StringUtils.isBlank(xPath)) {
            continue;
          }

          paths.add(new XPath(xPath, namespaces));
        }

        // The whole XPath array on the task is replaced, so rows skipped by the loop disappear
        // from the task.
        security.setXPaths((XPath[]) paths.toArray(new XPath[paths.size()]));
      } catch (Exception e) {
        WebUtils.addError(errors, e);
      }
    }
  }

  protected void populateExpressionTable(XmlChooserForm csf, XPath[] paths) {
    List list = new ArrayList(paths.length);

    for (int i = 0; i < paths.length; i++) {
      list.add(new XPathElement(paths[i].getXPath(), paths[i].getNamespaces()));
    }

    // Sorting by XPath ascending happens before the blank row is appended, so the editable row
    // always stays last.
    WebUtils.sortByProperty(list, XPathElement.class, "xPath", true);

    // In advanced mode an empty row lets the user type a new expression; modifyExpressions drops
    // it while it stays blank.
    if (isAdvancedXpath()) {
      list.add(new XPathElement("", new HashMap()));
    }

    csf.setExpressionList(list);
  }

  @Override
  protected void populateTaskDropdowns(TaskForm sf, ActionErrors errors, HttpServletRequest request) {
    populateDropdown((XmlChooserForm) sf);

    // Failures while building the expression view become form errors, so the page still renders
    // with its dropdown filled.
    try {
      populateExpressionBuilder((XmlChooserForm) sf, errors, request, null);
    } catch (Exception e) {
      WebUtils.addError(errors, e);
    }
  }
}
