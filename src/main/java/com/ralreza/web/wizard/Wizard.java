/*
 * Holds a multi-page wizard's state: the current step, steps registered by name, one selection per
 * completed step, and the listeners told when a selection is edited. submitForm runs the current
 * step's submit and, if errors holds no message, records its selection, registers the step as a
 * listener and advances, letting the subclass handle arrival at the last step. applyForm does the
 * same without advancing. Subclasses supply the first step and register steps for lookup by name.
 */
package com.ralreza.web.wizard;

import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.web.forms.WizardTaskForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;

public abstract class Wizard {
    private static final ServerLog LW = ServerLogs.getInstance().getSystemLog();
    /**
     * Steps registered by name for getStep and setCurrentStep(String); registering a second step
     * under one name replaces the first.
     */
    private final Map<String, Step> _stepMap = new TreeMap<String, Step>();
    protected ActionForm _actionForm;
    /**
     * One selection per step name, kept in the order first added; re-adding a step replaces its
     * selection but keeps its position.
     */
    protected Map<String, Selection> _selections = new LinkedHashMap<String, Selection>();
    protected Step _currentStep;
    protected boolean _newPolicy;
    private HttpServletRequest _request;

    protected List<SelectionListener> _selectionListeners = new ArrayList<SelectionListener>();

    protected Wizard() {
    }

    /**
     * Replays the step chain from the first step, prefilling every page before the last. For a new
     * form only steps named in the comma-separated steps list get a selection and listener; for an
     * existing one every such step does. A null list becomes empty text before splitting. For
     * example, steps "a,b" on a new form records only the pages named a and b.
     */
    protected Wizard(WizardTaskForm form, ActionErrors errors) {
        super();
        String tmp_steps = form.getSteps();
        if (tmp_steps == null) tmp_steps = "";
        List<String> steps = Arrays.asList(tmp_steps.split(","));
        setActionForm(form);
        setNewPolicy(form.isNew());

        Step first_step = getFirstStep();

        Step node = first_step;
        while (!node.isLastStep()) {
            node.populateForm(this, errors);
            if (!form.isNew() || steps.contains(node.getStepName())) {
                setCurrentStep(node);
                addSelection(node.createSelection(this));
                addSelectionListener(node);
            }
            node = node.getNextStep(this);
        }
        setCurrentStep(first_step);
    }

    public ActionForm getActionForm() {
        return _actionForm;
    }

    public void setActionForm(ActionForm action_form) {
        _actionForm = action_form;
    }

    public Step getCurrentStep() {
        return _currentStep;
    }

    public Step getStep(String stepName) {
        return _stepMap.get(stepName);
    }

    /**
     * When the form is a WizardActionForm the step name is copied into it; a null step only clears
     * the field.
     */
    public void setCurrentStep(Step step) {
        _currentStep = step;
        if (step != null && _actionForm instanceof WizardActionForm)
            ((WizardActionForm) _actionForm).setStep(step.getStepName());
    }

    public void setCurrentStep(String step_name) {
        // Unknown names are ignored and leave the current step unchanged.
        Step step = _stepMap.get(step_name);
        if (step != null)
            setCurrentStep(step);
    }

    public boolean isNewPolicy() { return _newPolicy; }
    public void setNewPolicy(boolean is_new) { _newPolicy = is_new; }

    public final HttpServletRequest getRequest() {
        return _request;
    }

    public final void setRequest(HttpServletRequest request) {
        _request = request;
    }

    public Collection<Selection> getSelections() {
        return Collections.unmodifiableCollection(_selections.values());
    }

    public void addSelection(Selection selection) {
        if (selection != null)
            _selections.put(selection.getStep().getStepName(), selection);
    }

    public void removeSelection(Step step) {
        Object tmp = _selections.remove(step.getStepName());
        LW.debug("removed selection for step: " + tmp);
    }

    public boolean containsSelection(Step step) {
        return _selections.containsKey(step.getStepName());
    }

    public abstract Step getFirstStep();

    public void populateForm(ActionErrors errors) {
        LW.debug("current step is " + _currentStep.getStepName());
        _currentStep.populateForm(this, errors);
    }

    public final String getParam() {
        return _param;
    }

    public final void setParam(String param) {
        _param = param;
    }

    private String _param;

    /**
     * Any message in errors, including one added before this call, keeps the user on the same
     * step.
     */
    public void submitForm(ActionErrors errors) {
        LW.debug("Submitting form for step: " + _currentStep.getStepName());
        _currentStep.submitForm(this, errors);
        if (errors != null && errors.size() > 0)
            LW.debug("Errors in submission, returning to same page");
        else {
            LW.debug("Submission successful");

            // create the selection from the _currentStep
            addSelection(_currentStep.createSelection(this));
            addSelectionListener(_currentStep);
            Step next_step = _currentStep.getNextStep(this);
            // The last step is never entered directly; the subclass processes it and returns the
            // step actually shown.
            if (next_step.isLastStep())
                next_step = preProcessLastStep(next_step, errors);

            setCurrentStep(next_step);
        }
    }

    /**
     * Performs any needed logic or callbacks when the last step is reached, and returns the
     * final step (or the next step after the last one has been processed).
     * @param step Step to process.
     * @param errors Errors object to return any validation issues.
     * @return The next step to display.
     */
    public abstract Step preProcessLastStep(Step step, ActionErrors errors);

    protected void registerStep(Step step) {
        _stepMap.put(step.getStepName(), step);
    }

    /**
     * contains uses equals, which for steps compares class names, so another instance of an
     * already registered step class is not added.
     */
    public synchronized void addSelectionListener(SelectionListener listener) {
        if (!_selectionListeners.contains(listener)) {
            _selectionListeners.add(listener);
        }
    }

    public void fireEditedSelection(Object source_step) {
        LW.debug("firing EditedSelectionEvent from source " + source_step);

        for (SelectionListener listener : _selectionListeners) {
            // Each listener receives its own event carrying the source and this wizard.
            listener.editedSelectionHandler(new EditedSelectionEvent(source_step, this));
        }
    }

    /**
     * Same as submitForm but stays on the current step.
     */
    public void applyForm(ActionErrors errors) {
        LW.debug("Applying form for step: " + _currentStep.getStepName());
        _currentStep.submitForm(this, errors);
        if (errors != null && errors.size() > 0)
            LW.debug("Errors in submission, returning to same page");
        else {
            LW.debug("Submission successful");

            // create the selection from the _currentStep
            addSelection(_currentStep.createSelection(this));
            addSelectionListener(_currentStep);
        }
    }

}
