/*
 * Detail page for a host ACL policy. It gives the base page a new policy object, an adapter and
 * the list page to return to after a save. Its save check requires at least one host and reports,
 * in a single error, every host that NetworkUtils rejects.
 */
package com.ralreza.web.tapestry.pages.acl.host;

import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.server.listener.HostAclPolicy;
import com.ralreza.server.listener.HostAclPolicyAdapter;
import com.ralreza.util.StringUtils;
import com.ralreza.util.NetworkUtils;
import com.ralreza.web.tapestry.base.PolicyPage;

import java.util.HashSet;
import java.util.Set;

public class Policy extends PolicyPage<HostAclPolicy>
{
    @Override
    public void test()
    {
    }

    @Override
    public void clear()
    {
    }

    @Override
    public HostAclPolicy createNewManagedObject()
    {
        return new HostAclPolicy();
    }

    @Override
    public ManagedObjectAdapter<HostAclPolicy> getAdapter()
    {
        return new HostAclPolicyAdapter();
    }

    @Override
    public Object getSaveForward()
    {
        // Returning the list page class sends the user back to the host ACL list after a save.
        return Policies.class;
    }

    @Override
    public void saveInternal(HostAclPolicy policy)
    {
        Set<String> hosts = policy.getHosts();

        if (hosts.isEmpty())
        {
            addError("hosts", "common.error.required");
        }
        else
        {
            // A set is used so that a host listed twice is named only once. All rejected hosts are
            // joined into one message argument, so two bad entries give one acl.host.invalid error
            // naming both.
            Set<String> bad = new HashSet();

            for (String host : hosts)
            {
                if (!NetworkUtils.isValidHost(host))
                {
                    bad.add(host);
                }
            }

            if (!bad.isEmpty())
            {
                addError("hosts", "acl.host.invalid", StringUtils.join(bad));
            }
        }
    }
}
