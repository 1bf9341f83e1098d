/*
 * List page for host ACL policies. It supplies the base list page with a host ACL adapter and the
 * injected detail page, and offers a static sorted list of host ACL policies for dropdowns. Its
 * update and clear hooks do nothing.
 */
package com.ralreza.web.tapestry.pages.acl.host;

import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.server.listener.AclManager;
import com.ralreza.server.listener.HostAclPolicy;
import com.ralreza.server.listener.HostAclPolicyAdapter;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.base.PoliciesPage;
import com.ralreza.web.tapestry.base.PolicyPage;

import java.util.Arrays;
import java.util.List;

import org.apache.tapestry5.annotations.InjectPage;

public class Policies extends PoliciesPage<HostAclPolicy>
{
    /**
     * Detail page handed to the base list page through getPolicyPage.
     */
    @InjectPage
    private Policy policyPage;

    @Override
    public void updateManagedObject(
            final HostAclPolicy mgdObject, final WebUtils.Action action)
    {
    }

    @Override
    public ManagedObjectAdapter<HostAclPolicy> getAdapter()
    {
        return new HostAclPolicyAdapter();
    }

    @Override
    public PolicyPage<HostAclPolicy> getPolicyPage()
    {
        return policyPage;
    }

    @Override
    public void clear(String id)
    {
    }

    /**
     * Sorts the array fetched from the ACL manager in place by displayName, then wraps it with
     * Arrays.asList. The returned list is therefore fixed-size and backed by that array.
     */
    public static List<HostAclPolicy> getHostAclDropdown()
    {
        HostAclPolicy[] policies = AclManager.getInstance().getHostAclPolicies();

        WebUtils.sortByProperty(policies, HostAclPolicy.class, "displayName", true);

        return Arrays.asList(policies);
    }
}
