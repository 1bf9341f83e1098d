/*
 * Base for one wizard page: it names itself and its view path, fills and reads the form, builds
 * its selection, picks the next step and receives edited-selection events.
 */
package com.ralreza.web.wizard;

import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.util.CompareUtils;

import org.apache.struts.action.ActionErrors;

public abstract class Step implements SelectionListener {
    protected static final ServerLog LW = ServerLogs.getInstance().getSystemLog();

    public abstract String getStepName();

    public abstract String getPath();

    public boolean isLastStep() { return false; }

    public abstract void populateForm(Wizard wizard, ActionErrors errors);

    public abstract void submitForm(Wizard wizard, ActionErrors errors);

    public abstract Selection createSelection(Wizard wizard);

    public abstract Step getNextStep(Wizard wizard);

    /**
     * Class-name comparison makes any two instances of one step class equal, which the wizard's
     * listener check relies on.
     */
    public boolean equals(Object obj) {
        return (obj != null && this.getClass().getName().equals(obj.getClass().getName()));
    }

    public int hashCode() {
        return CompareUtils.C(this.getClass().getName());
    }
}
