/*
 * List page for backup policies. It gives the base list page a backup policy adapter and the
 * injected detail page, supplies each row's target to the template as a message value, and loads
 * the fs-utils browser module after rendering. Its update and clear hooks do nothing.
 */
package com.ralreza.web.tapestry.pages.backup;

import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.server.repository.BackupPolicy;
import com.ralreza.server.repository.BackupPolicyAdapter;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.base.PoliciesPage;
import com.ralreza.web.tapestry.base.PolicyPage;

import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Environmental;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

/**
 * Backup policy list page for the web admin.
 */
public class Policies extends PoliciesPage<BackupPolicy>
{
    /**
     * Detail page handed to the base list page through getPolicyPage.
     */
    @InjectPage
    private Policy policyPage;
    @Environmental
    private JavaScriptSupport javaScriptSupport;

    @Override
    public void updateManagedObject(
            final BackupPolicy mgdObject, final WebUtils.Action action)
    {
    }

    @Override
    public ManagedObjectAdapter<BackupPolicy> getAdapter()
    {
        return new BackupPolicyAdapter();
    }

    @Override
    public PolicyPage<BackupPolicy> getPolicyPage()
    {
        return policyPage;
    }

    public String getTarget()
    {
        // Uses the policy the base page currently holds and returns its target's message value
        // rather than the enum constant.
        return getPolicy().getTarget().getMessageValue();
    }

    @AfterRender
    void addJavaScript()
    {
        // Runs after render, so the module is requested once for each full render of the list.
        javaScriptSupport.require("fs-utils");
    }

    @Override
    public void clear(String id)
    {
    }
}
