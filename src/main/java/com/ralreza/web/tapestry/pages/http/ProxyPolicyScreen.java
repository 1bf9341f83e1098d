package com.ralreza.web.tapestry.pages.http;

import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.process.NamespaceManager;
import com.ralreza.server.process.node.HttpProxyProjectNode;
import com.ralreza.server.process.node.NodeType;
import com.ralreza.util.StringUtils;
import com.ralreza.web.tapestry.data.ResourceMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.PersistenceConstants;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;

/**
 * Creates or edits an HTTP proxy policy: activated with a policy's reference name it edits that
 * policy, otherwise a new one.
 */
public class ProxyPolicyScreen 
{
    @Property
    private HttpProxyProjectNode proxyPolicy;

    @Property
    private String displayName;

    @Property
    private List<ResourceMessage> errors = new ArrayList<>();

    /**
     * The policy and name as the form held them when their save was refused, shown again after
     * the redirect
     */
    @Persist(PersistenceConstants.FLASH)
    private HttpProxyProjectNode refused;

    @Persist(PersistenceConstants.FLASH)
    private String refusedName;

    void onActivate(EventContext context)
    {
        proxyPolicy = refused != null ? refused : context.getCount() == 0 ? null : (HttpProxyProjectNode) NamespaceManager.getInstance()
                .getFSProjectNode(context.get(String.class, 0), NodeType.HTTP_PROXY_PROJECT_NODE);
        if (proxyPolicy == null)
        {
            proxyPolicy = new HttpProxyProjectNode();
        }
    }

    /**
     * The page's address names the policy edited; a new one has no name yet.
     */
    Object onPassivate()
    {
        return proxyPolicy == null || StringUtils.isEmpty(proxyPolicy.getReferenceName()) ? null : proxyPolicy.getReferenceName();
    }

    void setupRender()
    {
        if (displayName == null)
        {
            displayName = refusedName != null ? refusedName : proxyPolicy.getDisplayName();
        }
    }

    /**
     * Errors show once, in the render after the submission.
     */
    @AfterRender
    void afterRender()
    {
        errors.clear();
    }

    Object onSuccess()
    {
        errors.clear();
        if (StringUtils.isBlank(displayName))
        {
            errors.add(new ResourceMessage("common.error.required"));
            refused = proxyPolicy;
            return null;
        }
        try
        {
            proxyPolicy.setDisplayName(displayName);
            NamespaceManager.getInstance().saveFSProjectNode(proxyPolicy);
            return ProxyPolicies.class;
        }
        catch (ValidationException | ManagerException e)
        {
            errors.add(new ResourceMessage("common.msg", e.getMessage()));
            refused = proxyPolicy;
            refusedName = displayName;
            return null;
        }
    }
}
