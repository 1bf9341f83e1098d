/*
 * Moves settings between a BaseApiForm and a BaseApiPolicy for API configuration actions.
 * populateBaseApiPolicy checks the form's listener, domain and IP ACL names against the
 * CommunicationManager, AccessManager and AclManager singletons, adding field errors and warnings
 * to the caller's collections. populateBaseApiForm copies a stored policy back into the form for
 * display.
 */
package com.ralreza.web.actions;

import com.ralreza.server.listener.AclManager;
import com.ralreza.server.listener.CommunicationManager;
import com.ralreza.server.listener.NetworkPolicy;
import com.ralreza.server.listener.PolicyNotFoundException;
import com.ralreza.server.listener.http.HttpListenerPolicy;
import com.ralreza.server.management.BaseApiPolicy;
import com.ralreza.server.security.access.AccessManager;
import com.ralreza.util.StringUtils;
import com.ralreza.web.forms.BaseApiForm;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public abstract class BaseApiAction extends Action {

	/**
	 * Each check runs even after earlier ones fail, so all field errors are gathered in one pass,
	 * and the policy may be partly updated when errors are present.
	 */
	protected static final void populateBaseApiPolicy(BaseApiPolicy policy, BaseApiForm form, ActionErrors errors, ActionMessages messages) {
		policy.setEnabled(form.isEnabled());

		String listenerPolicyName = null;
		CommunicationManager cm = CommunicationManager.getInstance();
		listenerPolicyName = form.getListenerPolicy();
		if (StringUtils.isBlank(listenerPolicyName)) {
			errors.add("listenerPolicy", new ActionMessage("common.error.required"));
		}
		else {
			try {
				NetworkPolicy nPolicy = cm.getNetworkPolicy(listenerPolicyName);
				// A network policy of another kind counts as no HTTP listener of that name.
				if (!(nPolicy instanceof HttpListenerPolicy)) {
					errors.add("listenerPolicy", new ActionMessage("common.error.doesNotExist", listenerPolicyName));
				}
				else {
					HttpListenerPolicy httpPolicy = (HttpListenerPolicy)nPolicy;
					// A listener without SSL is still accepted, but a global warning message is
					// added.
					if (!httpPolicy.isListenerSSLEnabled()) {
						messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("common.error.insecureProtocol"));
					}

					policy.setListenerPolicy(listenerPolicyName);
				}
			}
			catch (PolicyNotFoundException e) {
				errors.add("listenerPolicy", new ActionMessage("common.error.doesNotExist", listenerPolicyName));
			}
		}

		String domainPolicyName = null;
		AccessManager am = AccessManager.getInstance();
		domainPolicyName = form.getDomainPolicy();
		// The domain name has no blank check; it is looked up as given.
		if (am.getDomainPolicy(domainPolicyName) == null) {
			errors.add("domainPolicy", new ActionMessage("common.error.doesNotExist", domainPolicyName));
		}
		policy.setDomainPolicy(domainPolicyName);

		String ipAclName = null;
		AclManager aclManager = AclManager.getInstance();
		ipAclName = form.getIpAcl();
		// The IP ACL is optional: a blank name leaves the policy's ACL unchanged.
		if (!StringUtils.isBlank(ipAclName)) {
			if (aclManager.getIpAclPolicy(ipAclName) == null) {
				errors.add("ipAcl", new ActionMessage("common.errors.doesNotExist", ipAclName));
			}
			else {
				policy.setIpAcl(ipAclName);
			}
		}
	}

	protected static final void populateBaseApiForm(BaseApiForm form, BaseApiPolicy policy) {
		// The virtual path is shown here but never written back by populateBaseApiPolicy.
		form.setVirtualPath(policy.getVirtualPath());
		form.setListenerPolicy(policy.getListenerPolicy());
		form.setDomainPolicy(policy.getDomainPolicy());
		form.setIpAcl(policy.getIpAcl());
		form.setEnabled(policy.isEnabled());
	}
}
