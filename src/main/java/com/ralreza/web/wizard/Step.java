package com.ralreza.web.wizard;

import com.ralreza.server.logging.J;
import com.ralreza.server.logging.N;
import com.ralreza.util.qA;

import org.apache.struts.action.ActionErrors;

/**
 * One page of a wizard; also listens for edits made on other steps.
 */
public abstract class Step implements SelectionListener {
    protected static final N LW = J.getInstance().Ĭ();

    public abstract String getStepName();

    public abstract String getPath();

    public boolean isLastStep() { return false; }

    public abstract void populateForm(Wizard wizard, ActionErrors errors);

    public abstract void submitForm(Wizard wizard, ActionErrors errors);

    public abstract Selection createSelection(Wizard wizard);

    public abstract Step getNextStep(Wizard wizard);

    /**
     * Steps are equal when they have the same class name, so two instances of one step type count
     * as the same step in listener lists.
     */
    public boolean equals(Object obj) {
        return (obj != null && this.getClass().getName().equals(obj.getClass().getName()));
    }

    public int hashCode() {
        return qA.C(this.getClass().getName());
    }
}
