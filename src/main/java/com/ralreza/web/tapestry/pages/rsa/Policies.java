/*
 * List page of RSA policies built on PoliciesPage, adding server status columns and a
 * clear-node-secret action. setupRender lets the base class prepare the page, then queries the
 * server status of each policy into a session-held array at the same index as the policy, using an
 * empty status when a query throws. Row getters find the current row's status by the current
 * policy's position in getPolicies(). onSelectedFromClear records CLEAR as the selected action.
 */
package com.ralreza.web.tapestry.pages.rsa;

import com.ralreza.auth.rsa.RsaPolicyAdapter;
import com.ralreza.auth.rsa.RsaAuthManager;
import com.ralreza.auth.rsa.RsaPolicy;
import com.ralreza.auth.rsa.RsaServerStatus;
import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.util.StringUtils;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.base.PoliciesPage;
import com.ralreza.web.tapestry.base.PolicyPage;
import com.ralreza.web.tapestry.data.ResourceMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Environmental;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class Policies extends PoliciesPage<RsaPolicy> {

	/**
	 * Parallel to getPolicies(): index i holds the status read for policies[i] in the last
	 * setupRender.
	 */
	@Persist
	private RsaServerStatus[] serverStatuses;

	@InjectPage
	private Policy policyPage;

    @Environmental
    private JavaScriptSupport javaScriptSupport;

	public String getServers() {

		List<RsaServerStatus.Server> servers = getServerStatus().getServers();
		List<String> strs	 = new ArrayList<String>();

		for (RsaServerStatus.Server s : servers) {

			String name 		= s.getName();
			String address 		= s.getAddress();

			strs.add(name + "(" + address + ")");
		}

		return StringUtils.join( (Collection) strs );
	}

	public String getProtocol() {
		return getServerStatus().getProtocol();
	}

	public String getPort() {
		return getServerStatus().getPort();
	}

	/**
	 * The status of the current row's policy, which stands at its policy's place in getPolicies().
	 */
	private RsaServerStatus getServerStatus() {
		// Relies on getPolicy() being an element of getPolicies() and on getPolicies() keeping the
		// order it had in setupRender.
		return serverStatuses[ Arrays.asList(getPolicies()).indexOf(getPolicy()) ];
	}

	public boolean isGreen() {
		return this.getPolicy().isEnabled();
	}

	public boolean isYellow() {
		return false;
	}

	@Override
	public void updateManagedObject(RsaPolicy rsaPolicy, WebUtils.Action action) {

		// Any action other than ENABLE disables the policy.
		rsaPolicy.setEnabled(WebUtils.Action.ENABLE == action);
	}

	@Override
	public ManagedObjectAdapter<RsaPolicy> getAdapter() {

		return new RsaPolicyAdapter();
	}

	@Override
	public PolicyPage<RsaPolicy> getPolicyPage()
    {
		return policyPage;
	}

	@Override
	public void clear(String name) {
		// A name with no matching policy is skipped without any message.
		RsaPolicy policy = RsaAuthManager.getInstance().getRsaPolicy(name);
		if (policy != null) {

			try {

				com.ralreza.auth.rsa.RsaAgent.clearNodeSecret(policy);

				String displayName = policy.getDisplayName();
				this.addMessage( new ResourceMessage("rsa.nodeSecret.cleared.for", displayName));
			}
			catch (Exception e) {

				String m = e.getMessage();
				this.addError( new ResourceMessage("rsa.error.nodeSecret", m));
			}
		}
	}

	@Override
	protected void setupRender() {

		super.setupRender();

		RsaPolicy[] policies = this.getPolicies();

		// Rebuilt on every render, so its length always matches the current list.
		serverStatuses = new RsaServerStatus[ policies.length ];
		for (int i=0; i<policies.length; i++) {

			RsaPolicy policy 	= policies[i];
			RsaServerStatus ss  = null;

			try {
				ss = com.ralreza.auth.rsa.RsaAgent.getServerStatus(policy);
			}
			catch (Exception e) {
				// A failed query still leaves a status object, so the row getters have one to
				// read.
				ss = new RsaServerStatus();
			}
			finally {
				serverStatuses[i] = ss;
			}

		}

	}

	void onSelectedFromClear() {
		this.setSelectedAction( WebUtils.Action.CLEAR );
	}

    @AfterRender
    void addJavaScript()
    {
        javaScriptSupport.require("fs-utils");
    }
}
