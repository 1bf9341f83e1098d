/*
 * Lists cache policies, switches each one on or off, and remembers whether the list is shown
 * expanded. When the page session has no expanded value, setupRender restores it from a cookie. It
 * then builds one set of dependents per policy from DependencyManager, in the same order as
 * getPolicies(), so that getPoliciesSet and getNumberOfPolicies can index it by getSelectRow().
 * The collapse and expand events set the session flag and rewrite the cookie, so the choice
 * outlives the session.
 */
package com.ralreza.web.tapestry.pages.cache;

import com.ralreza.server.DependencyManager;
import com.ralreza.server.ManagedObjectDescriptor;
import com.ralreza.server.gateway.CachePolicyAdapter;
import com.ralreza.server.gateway.CachePolicy;
import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.base.PoliciesPage;
import com.ralreza.web.tapestry.base.PolicyPage;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Environmental;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SetupRender;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class Policies extends PoliciesPage<CachePolicy>
{
	/**
	 * Cookie read in setupRender and written by addCookie; its value is expanded as text, "true"
	 * or "false".
	 */
	public static final String COOKIE_NAME = "CachePoliciesExpandedView";

	@InjectPage
	private Policy policyPage;
	
    /**
     * Stays null until an event sets it or the cookie supplies it; once set, the page session
     * holds it and the cookie is no longer read.
     */
    @Property
    @Persist
    private Boolean expanded;
    
	@Environmental
	private JavaScriptSupport javaScriptSupport;
	
	/**
	 * Index-aligned with getPolicies(): entry i holds the dependents of policy i. It is rebuilt on
	 * every render.
	 */
	@Persist
	@Property
	private List<Set<ManagedObjectDescriptor<?>>> associatedPolicies;
	
	@Property
	private ManagedObjectDescriptor<?> associatedPolicy;
    
    @Inject
    private HttpServletResponse response;

    @Inject
    private HttpServletRequest request;
    
	@Override
	public void updateManagedObject(CachePolicy policy, WebUtils.Action action)
	{
		// Every action other than ENABLE, including unknown ones, disables the policy.
		policy.setEnabled(WebUtils.Action.ENABLE == action);
	}

	@Override
	public void clear(String filter)
	{
	}
	
	@Override
	public ManagedObjectAdapter<CachePolicy> getAdapter()
	{
		return new CachePolicyAdapter();
	}

	@Override
	public PolicyPage<CachePolicy> getPolicyPage()
	{
		return policyPage;
	}

	public boolean isYellow() 
	{
		return false;
	}

	public boolean isGreen()
	{
		// The row counts as green exactly when the policy currently being rendered is enabled.
		return getPolicy().isEnabled();
	}

	@SetupRender
	@Override
	protected void setupRender()
	{
		super.setupRender();
        
        if (expanded == null)
        {
            Cookie cookie = WebUtils.getCookie(COOKIE_NAME, request);
            if (cookie != null)
            {
                // Boolean.valueOf returns true only for "true", ignoring case, so any other cookie
                // text collapses the view.
                expanded = Boolean.valueOf(cookie.getValue());
            }
        }
		
		// Associated policies must be in same order as policies.
		associatedPolicies = new LinkedList<Set<ManagedObjectDescriptor<?>>>();
		
		DependencyManager dm = DependencyManager.getInstance();
		for (CachePolicy policy : getPolicies())
		{
			Set<ManagedObjectDescriptor<?>> set = dm.getDependents(policy);
			associatedPolicies.add(set);
		}
	}

	@OnEvent(component="collapse")
	void collapse() 
	{
		expanded = false;
		// The cookie is written as well as the session value, so a new session opens in the same
		// state.
		addCookie(expanded.toString());
	}

    @OnEvent(component="expand")
    void expand() 
    {
		expanded = true;
        addCookie(expanded.toString());
    }
    
    private void addCookie(String value)
    {
        WebUtils.addCookie(COOKIE_NAME, value, response);
    }

    public int getNumberOfPolicies()
    {
        // Relies on setupRender having filled the list for the current policies; a row index
        // outside the list throws.
        return associatedPolicies.get(getSelectRow()).size();
    }
    
	public Set<ManagedObjectDescriptor<?>> getPoliciesSet()
	{
		return associatedPolicies.get(getSelectRow());
	}

	@AfterRender
	void addJavaScript()
	{
		javaScriptSupport.require("fs-utils");
	}
}
