package com.ralreza.server.listener;

import com.ralreza.annotation.DetailLink;
import com.ralreza.annotation.DisplayType;
import com.ralreza.annotation.ListLink;
import com.ralreza.server.BaseManagedObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named list of host names and IP addresses, which listeners allow or refuse.
 */
@DisplayType(key = "HOST_ACL_POLICY_TYPE")
@DetailLink(format = "/webadmin/acl/host/Policy/%s")
@ListLink(format = "/webadmin/acl/host/Policies")
public class HostAclPolicy extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    /**
     * A LinkedHashSet keeps hosts in entry order and drops duplicates.
     */
    private final Set<String> _hosts = new LinkedHashSet<String>();

    /**
     * @return the hosts, a live set
     */
    public Set<String> getHosts()
    {
        // Adding to or removing from the returned set changes the policy itself.
        return _hosts;
    }

    /**
     * @return the hosts, one per line
     */
    public String getHostsText()
    {
        // An empty set gives the empty string.
        return String.join("\n", _hosts);
    }

    /**
     * Replaces the hosts by the non-blank lines of the text, trimmed.
     */
    public void setHostsText(String text)
    {
        // Cleared first, so a null text leaves the policy with no hosts.
        _hosts.clear();
        if (text != null)
        {
            // \R matches \r\n, \n and \r alike. For example " a\r\n\r\nb \n a" gives the hosts [a,
            // b]: the blank line is dropped and the second a is a duplicate after trimming.
            for (String line : text.split("\\R"))
            {
                if (!line.trim().isEmpty())
                {
                    _hosts.add(line.trim());
                }
            }
        }
    }
}
