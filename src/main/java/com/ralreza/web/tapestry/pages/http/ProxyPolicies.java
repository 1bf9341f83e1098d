package com.ralreza.web.tapestry.pages.http;

import com.ralreza.server.listener.http.HttpResource;
import com.ralreza.server.process.NamespaceManager;
import com.ralreza.server.process.node.FSProjectNode;
import com.ralreza.server.process.node.HttpProxyProjectNode;
import com.ralreza.server.process.node.NodeType;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.data.ResourceMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Property;

/**
 * Lists HTTP proxy policies, tracks which rows are ticked by reference name, and deletes the
 * ticked ones on submit.
 */
public class ProxyPolicies {

    @InjectPage
    private ProxyPolicyScreen proxyPolicyScreen;

    @Property
    private List<FSProjectNode> proxyPolicies;

    @Property
    private HttpProxyProjectNode proxyPolicy;

    @Property
    private int index;

    @Property
    private List<ResourceMessage> errors = new ArrayList<>();

    @Property
    private List<String> selected = new ArrayList<>();

    /**
     * Convenience property to get the size of the proxy policy list
     */
    public int getLength(){
        return proxyPolicies.size();
    }

    /**
     * Checkbox getter used by the page to show whether the current proxy policy is selected
     */
    public boolean getChecked()
    {
        String rn = proxyPolicy.getReferenceName();
        // Membership is by reference name, so two rows sharing a name show the same checkbox
        // state.
        return selected.contains(rn);
    }

    /**
     * Checkbox setter used by the page to select or deselect the current proxy policy
     * @param value
     */
    public void setChecked(boolean value)
    {
        String rn = proxyPolicy.getReferenceName();
        if (value)
        {
            selected.add(rn);
        }
        else
        {
            // Removes only the first matching entry; a name added twice stays selected once.
            selected.remove(rn);
        }
    }

    /**
     * Listener summary for the current proxy policy; currently always empty
     */
    public String getListeners()
    {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    /**
     * Loads the HTTP proxy project nodes from the NamespaceManager and sorts them by display name
     */
    void setupRender()
    {
        NamespaceManager m = NamespaceManager.getInstance();
        proxyPolicies =  m.getFSProjectNodes(false, NodeType.HTTP_PROXY_PROJECT_NODE);
        // Sorting happens on every render, so the list order never depends on the order
        // NamespaceManager returns.
        WebUtils.sortByProperty(proxyPolicies, HttpResource.class, "displayName", true);
    }

    /**
     * On submitting the webForm for deleting proxy policies, loop through the selected list to
     * acquire identifying information about the policy being deleted and invoke
     * #deleteFSProjectNode in NamespaceManager
     */
    Object onSubmit()
    {
        errors.clear();
        if (selected.isEmpty())
        {
            errors.add(new ResourceMessage("common.error.nothingSelected"));
        }
        else
        {
            NamespaceManager m = NamespaceManager.getInstance();
            // Each entry is parsed as an integer; a non-numeric reference name throws and becomes
            // an error message rather than stopping the loop.
            for (String s : selected)
            {
                try
                {
                    m.deleteFSProjectNode(Integer.parseInt(s), NodeType.HTTP_PROXY_PROJECT_NODE);
                }
                catch (Exception e)
                {
                    // One failed delete does not stop the others, so errors can hold several
                    // messages after one submit.
                    errors.add(new ResourceMessage(e.getMessage()));
                }
            }
        }
        // Cleared even when nothing was deleted, so the next render starts with no boxes ticked.
        selected.clear();
        return this;
    }

    /**
     * Errors show once, in the render after the submission.
     */
    @AfterRender
    void afterRender()
    {
        errors.clear();
    }

    Object onSelectedFromNew()
    {
        // The screen in this package, which creates a policy when activated without a name.
        return proxyPolicyScreen;
    }

}
