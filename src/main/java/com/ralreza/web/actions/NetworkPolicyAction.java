/*
 * Drives a multi-step wizard for network policies across Struts requests, keeping the Wizard in
 * the HTTP session under a key fixed by each subclass. The mapping parameter picks the action:
 * "new" and "start" obtain a wizard from the subclass's getWizard and store it, while "goto",
 * "apply" and any other value reuse the stored wizard to jump to a step, apply a step or submit a
 * step. After that, the current step decides the forward: the last step leaves through an optional
 * return path or "finish", and other steps forward to "success" with the step's page path in the
 * request. setDefaultName is a separate static helper for naming a policy.
 */
package com.ralreza.web.actions;

import com.ralreza.server.AbstractManager;
import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.listener.NetworkPolicy;
import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.web.WebUtils;
import com.ralreza.web.wizard.Step;
import com.ralreza.web.wizard.Wizard;
import com.ralreza.web.wizard.WizardActionForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class NetworkPolicyAction extends Action {
  /**
   * Loggable
   */
  private static final ServerLog LOG = ServerLogs.getInstance().getAuditLog();

  /**
   * Request attribute under which execute publishes the current step's path, so the "success" view
   * can render that step.
   */
  protected static final String STEP_PATH = "stepPath";

  /**
   * Session attribute name for this action's wizard; subclasses with distinct keys keep separate
   * wizards in one session.
   */
  private final String _wizardKey;

  /**
   * Construct a network policy action.
   * 
   * @param wizardKey The wizard key
   */
  public NetworkPolicyAction(String wizardKey) {
    super();
    _wizardKey = wizardKey;
  }

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    WizardActionForm sf = (WizardActionForm) form;
    ActionErrors errors = WebUtils.getOrCreateErrors(request);
    HttpSession session = request.getSession();
    String param = mapping.getParameter();
    Wizard wizard;

    String wizardKey = getWizardKey();

    // Only "new" and "start" put a wizard in the session; every other parameter reads it back, so
    // those requests depend on one of these having run earlier in the same session.
    if ("new".equals(param)) {
      LOG.debug("New Network Policy");
      // create=true asks the subclass for a fresh wizard and populateForm then fills the form from
      // it; "start" passes create=false and does not populate.
      wizard = getWizard(sf, true, errors, request);
      wizard.setParam(param);
      session.setAttribute(wizardKey, wizard);
      wizard.populateForm(errors);
      setReturnPath(request, sf);
    } else if ("start".equals(param)) {
      LOG.debug("Start wizard for existing policy");
      wizard = getWizard(sf, false, errors, request);
      wizard.setParam(param);
      session.setAttribute(wizardKey, wizard);
      setReturnPath(request, sf);
    } else {
      String step = sf.getStep();

      if ("goto".equals(param)) {
        LOG.debug("Skipping to step " + step);
        wizard = (Wizard) session.getAttribute(wizardKey);
        wizard.setParam(param);
        wizard.setCurrentStep(step);
        wizard.populateForm(errors);
      } else if ("apply".equals(param)) {
        LOG.debug("Applying step " + step);
        wizard = (Wizard) session.getAttribute(wizardKey);
        wizard.setParam(param);
        // This branch calls applyForm where the final branch calls submitForm; both are followed
        // by populateForm so the form reflects the wizard after the change.
        wizard.applyForm(errors);
        wizard.populateForm(errors);
      } else {
        LOG.debug("Going to next step in wizard");
        wizard = (Wizard) session.getAttribute(wizardKey);
        wizard.setParam(param);
        wizard.submitForm(errors);
        wizard.populateForm(errors);
      }
    }

    Step s = wizard.getCurrentStep();
    // The following step only feeds the form's lastStep flag; the forward chosen below depends on
    // the current step itself.
    Step nextStep = s.getNextStep(wizard);

    sf.setLastStep(nextStep.isLastStep());

    if (s.isLastStep()) {
      // The default useReturnPath returns null, so without an override the generic "finish"
      // forward is used.
      ActionForward af = useReturnPath(sf, mapping);

      if (af != null) {
        return af;
      }

      return mapping.findForward("finish");
    }

    request.setAttribute(STEP_PATH, s.getPath());
    return mapping.findForward("success");
  }

  private String getWizardKey() {
    return _wizardKey;
  }

  public abstract Wizard getWizard(WizardActionForm form, boolean create, ActionErrors errors, HttpServletRequest request) throws Exception;

  /**
   * Hook invoked right after a wizard is created or started; the default does nothing.
   */
  public void setReturnPath(HttpServletRequest request, WizardActionForm form) {
    // override for returning actions
  }

  public ActionForward useReturnPath(WizardActionForm form, ActionMapping mapping) {
    // override for returning actions
    return null;
  }

  /**
   * The reference and display names are set to the same value, which AbstractManager.A derives from
   * the policy class and its default name prefix.
   */
  public static void setDefaultName(NetworkPolicy p) throws ManagerException, ValidationException {
    String name = p.getDefaultNamePrefix();
    Class<? extends NetworkPolicy> clazz = p.getClass();
    String refname = AbstractManager.A(clazz, name);
    p.setReferenceName(refname);
    p.setDisplayName(refname);
  }
}
