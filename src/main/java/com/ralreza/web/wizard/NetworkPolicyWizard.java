/*
 * Drives the network policy create-or-edit wizard and turns its last step into one add or modify
 * call on the CommunicationManager singleton. The constructor keeps a clone of the incoming policy
 * as the earlier state and, when editing, walks the steps to prefill the form. When the base
 * wizard reaches the last step, the policy is added if new or modified otherwise, a result code is
 * recorded, failures become global messages, and the subclass error step or the done step is
 * returned.
 */
package com.ralreza.web.wizard;

import com.ralreza.server.I;
import com.ralreza.server.ManagerException;
import com.ralreza.server.MultiFieldValidationException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.listener.CommunicationManager;
import com.ralreza.server.listener.ListenerException;
import com.ralreza.server.listener.NetworkPolicy;
import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.util.StringUtils;
import com.ralreza.web.wizard.steps.DoneStep;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.mortbay.util.MultiException;

public abstract class NetworkPolicyWizard extends Wizard {
    private static final ServerLog LW = ServerLogs.getInstance().getSystemLog();
    /**
     * Result codes read through getResult; the value stays INCOMPLETE until the last step is
     * processed, and each later pass overwrites it.
     */
    public static final int INCOMPLETE    = 0; // complete not yet reached
    public static final int SUCCESSFUL    = 1; // successful submit
    public static final int CANT_ENABLE   = 2; // policy created but can't enable it
    public static final int SYSTEM_ERROR  = 3; // unexpected error
    public static final int USER_ERROR    = 4; // user form input error
    private NetworkPolicy _policy;
    private NetworkPolicy _oldPolicy;  // serves as the earlier state of policy when editing
    private int _result = INCOMPLETE;

    public NetworkPolicyWizard(WizardActionForm form, NetworkPolicy policy, boolean is_new, ActionErrors errors, HttpServletRequest request) {
        super();
        this.setActionForm(form);
        this.setRequest(request);
        this.setNewPolicy(is_new);
        this.setCurrentStep(this.getFirstStep());
        _policy = policy;
        // The clone is taken before any step edits _policy, so it keeps the earlier state and the
        // reference name that modifyPolicy uses.
        _oldPolicy = policy.clone();

        if (!is_new) {
            Step prev = null;
            // For an existing policy, each page is prefilled and its selection recorded, stopping
            // at the last step or when no next step is returned.
            while (_currentStep != null && !_currentStep.isLastStep()) {
                _currentStep.populateForm(this, errors);
                addSelection(_currentStep.createSelection(this));
                addSelectionListener(_currentStep);
                setCurrentStep(_currentStep.getNextStep(this));
                // prev holds the step reached on the previous pass, so this ends the walk when a
                // step returns itself as next; Step.equals compares by class.
                if (prev == _currentStep) break;
                prev = _currentStep;
            }
            setCurrentStep(this.getFirstStep());
        }
    }

    public NetworkPolicy getNetworkPolicy() { return _policy; }
    public void setNetworkPolicy(NetworkPolicy policy) { _policy = policy; }
    public NetworkPolicy getOldPolicy() { return _oldPolicy; }
    public void setOldPolicy(NetworkPolicy policy) { _oldPolicy = policy; }
    public int getResult() { return _result; }
    public abstract Step getErrorStep();

    /**
     * Called by Wizard.submitForm when the next step is the last one; the step returned here is
     * shown instead.
     */
    public Step preProcessLastStep(Step step, ActionErrors errors) {
        return addOrModifyPolicy(errors);
    }

    protected Step addOrModifyPolicy(ActionErrors errors) {
        if (this.isNewPolicy()) {
            addPolicy(errors);
        }
        else {
            modifyPolicy(errors);
        }
        // Any message in errors, including one already there before this call, sends the user to
        // the error step.
        return errors.size() > 0 ? getErrorStep() : DoneStep.getInstance();
    }

    private void addPolicy(ActionErrors errors) {
        try {
            CommunicationManager communication_manager = CommunicationManager.getInstance();
            // The add also tries to enable the policy; a ListenerException below is handled as
            // added but not enabled.
            _policy.setEnabled(true);
            communication_manager.addNetworkPolicy(_policy);
            // Once added, later passes through the last step go through modifyPolicy instead of
            // adding a second copy, and find the policy by the name it was added under.
            setNewPolicy(false);
            _oldPolicy = _policy.clone();
            _result = SUCCESSFUL;
        }
        catch (MultiFieldValidationException e) {
            _result = USER_ERROR;
            for (I ex : e.getErrors()) {
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg", ex.A()));
            }
        }
        catch (ManagerException e) {
            _result = USER_ERROR;
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg", e.getMessage()));
        }
        catch (ListenerException e) {
            // The policy was added but could not be enabled, so a retry modifies it.
            setNewPolicy(false);
            _oldPolicy = _policy.clone();
            handleListenerException(e, errors);
        }
        catch (ValidationException e) {
            _result = USER_ERROR;
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg", e.getMessage()));
        }
        catch (Exception e) {
            _result = SYSTEM_ERROR;
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg", e.getMessage()));
        }
    }

    /**
     * Passes the edited policy together with the reference name from the earlier state, so a name
     * changed during editing still reaches the stored policy. Runtime and listener failures are
     * also written to the system log.
     */
    private void modifyPolicy(ActionErrors errors) {
        NetworkPolicy new_policy  = getNetworkPolicy();
        NetworkPolicy old_policy  = getOldPolicy();
        CommunicationManager communication_manager = CommunicationManager.getInstance();

        try {
            communication_manager.A(old_policy.getReferenceName(), new_policy);
            _result = SUCCESSFUL;
        }
        catch (MultiFieldValidationException ex) {
            _result = USER_ERROR;
            for (I e : ex.getErrors()) {
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg", e.A()));
            }
        }
        catch (RuntimeException e) {
            LW.C("WA_UNEXPECTED_EXCEPTION", e);
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.error.unexpectedException", e.toString()));
            _result = SYSTEM_ERROR;
        }
        catch (ListenerException e) {
            LW.B("WEB_ADMIN_LISTENER_EXCEPTION", e);
            handleListenerException(e, errors);
        }
        catch (Exception e) {
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg", e.getMessage()));
            _result = SYSTEM_ERROR;
        }
    }

    /**
     * Records CANT_ENABLE and prefers the cause's message unless the cause is missing, is a
     * MultiException or has a blank message. For example, a cause saying "port in use" is shown
     * instead of the wrapper's text.
     */
    private void handleListenerException(ListenerException e, ActionErrors errors) {
        _result = CANT_ENABLE;
        String error_msg = e.getMessage();
        Throwable cause = e.getCause();
        if (!(cause instanceof MultiException) && cause != null && !StringUtils.isBlank(cause.getMessage())) {
            error_msg = cause.getMessage();
        }
        // Both messages can be null, so the message argument is never null.
        if (error_msg == null) error_msg = "";
        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("common.msg", error_msg));
    }
}
