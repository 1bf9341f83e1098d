/*
 * Edit page for one RSA policy built on PolicyPage. saveInternal copies uploaded server
 * configuration and options files into the policy and records field errors for a missing
 * configuration or a bad agent address. Action links stream back the stored configuration, the
 * options file and the agent's debug log as downloads. Test and clear report their outcome as
 * messages or errors, and setupRender reads the policy's server status into a session field, using
 * an empty status when the query throws.
 */
package com.ralreza.web.tapestry.pages.rsa;

import com.ralreza.auth.rsa.RsaPolicyAdapter;
import com.ralreza.auth.rsa.RsaPolicy;
import com.ralreza.auth.rsa.RsaServerStatus;
import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.util.StringUtils;
import com.ralreza.util.StreamUtils;
import com.ralreza.util.NetworkUtils;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.base.PolicyPage;
import com.ralreza.web.tapestry.data.ResourceMessage;
import com.ralreza.web.tapestry.internal.BinaryStreamResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.upload.services.UploadedFile;

public class Policy extends PolicyPage<RsaPolicy> {

	/**
	 * Sent as the content type of both .rec downloads.
	 */
	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

	@Property
	private UploadedFile file;

	@Property
	private UploadedFile sdopts;

	@Property
	@Persist
	private RsaServerStatus serverStatus;

	@Property
	private RsaServerStatus.Server server;

	@Override
	public ManagedObjectAdapter<RsaPolicy> getAdapter() {
		return new RsaPolicyAdapter();
	}

	@Override
	public RsaPolicy createNewManagedObject() {

		RsaPolicy policy = new RsaPolicy();
		policy.setEnabled(true);
		return policy;
	}

	public RsaPolicy getRsaPolicy() {
		return this.getManagedObject();
	}

	@Override
	public Object getSaveForward() {
		return Policies.class;
	}

	/**
	 * Records a global upload error and returns this page so it renders again with that error.
	 */
	Object onUploadException(FileUploadException e) {

		String global 	= "global";
		String key   	= "common.error.uploadFailed";

		this.addError(global, key);

		return this;
	}

	Object onActionFromDownload() {

		RsaPolicy policy 	= this.getRsaPolicy();
		// Starts empty so that without a policy the download is an empty file.
		byte[] bites 		= new byte[]{};

		if (policy != null) {
			bites = policy.getServerConfiguration();
		}

		InputStream content		= new ByteArrayInputStream( bites );
		return new BinaryStreamResponse(content, CONTENT_TYPE, "sdconf.rec");
	}

	Object onActionFromSdOptsDownload() {

		RsaPolicy policy 	= this.getRsaPolicy();
		byte[] bites 		= new byte[]{};

		if (policy != null) {
			bites = policy.getSdopts();
		}

		InputStream content		= new ByteArrayInputStream( bites );
		return new BinaryStreamResponse(content, CONTENT_TYPE, "sdopts.rec");
	}

	/**
	 * On failure r stays null and the error is recorded; a null return makes Tapestry render the
	 * current page, where the error is shown.
	 */
	Object onActionFromDebugLogDownload() {

		RsaPolicy policy 			= this.getRsaPolicy();
		BinaryStreamResponse r  	= null;

		try {

			byte[] bites 		= new byte[]{};
			if (policy != null) {
				bites = com.ralreza.auth.rsa.RsaAgent.getDebugLog(policy);
			}

			InputStream content		= new ByteArrayInputStream( bites );
			r						= new	BinaryStreamResponse(content, "text/plain", "debug.log");
		}
		catch (Exception e) {

			String m = e.getMessage();

			String global = "global";
			this.addError(global, new ResourceMessage("rsa.error.readingFile", m));
		}

		return r;
	}

	/**
	 * A configuration is required: either a new upload or bytes already stored. Editing a policy
	 * that has a stored configuration, with no file chosen, records no error; a new upload
	 * replaces the stored bytes.
	 */
	@Override
	public void saveInternal(RsaPolicy managedObject) {

		// Server Config
		byte[] bytes = managedObject.getServerConfiguration();
		if (file == null && (bytes == null || bytes.length == 0)) {
			this.addError("file", "common.error.required");
		}
		if (file != null) {

			InputStream stream = file.getStream();

			try {
				managedObject.setServerConfiguration( StreamUtils.readAll(stream) );
			}
			catch (IOException e) {
				this.addCommonError("file", e.getMessage());
			}

		}

		// RSA agent host
		String agentHost 				= managedObject.getRsaAgentHost();
		// The agent host is optional, but when given it must be an IP address; a host name is
		// refused.
		if (!StringUtils.isBlank(agentHost) && !NetworkUtils.isValidIpAddress(agentHost)) {

			this.addError("rsaAgentHost", "common.error.invalidIp");
		}

		// Sd Options
		if (sdopts != null) {

			InputStream stream = sdopts.getStream();

			try {
				managedObject.setSdopts( StreamUtils.readAll(stream) );
			}
			catch (IOException e) {
				this.addCommonError("sdopts", e.getMessage());
			}

		}

	}

	/**
	 * True only when the policy exists and holds a non-empty node secret.
	 */
	public boolean isNodeSecret() {

		RsaPolicy policy 	= this.getRsaPolicy();
		boolean ret 		= false;

		if (policy != null) {

			byte[] bytes = policy.getNodeSecret();
			ret 		 = (bytes != null && bytes.length > 0);
		}

		return ret;
	}


	@Override
	public void test() {

		RsaPolicy policy 	= this.getRsaPolicy();

		try {

			String m = "rsa.test.succeeded";

			com.ralreza.auth.rsa.RsaAgent.test(policy);
			// Added only when the test returns without throwing.
			this.addMessage(m);
		}
		catch (Exception e) {
			// On failure the exception's message itself is added as a message, not as an error.
			this.addMessage( e.getMessage() );
		}
	}

	@Override
	public void clear() {

		RsaPolicy policy = this.getRsaPolicy();
		if ( policy != null) {

			try {

				com.ralreza.auth.rsa.RsaAgent.clearNodeSecret(policy);
				this.addMessage("rsa.nodeSecret.cleared");
			}
			catch (Exception e) {

				String m 		= e.getMessage();
				String global 	= "global";
				this.addError(global, new ResourceMessage("rsa.error.nodeSecret", m));
			}
		}

	}

	@Override
	protected void setupRender() {

		super.setupRender();

		RsaPolicy policy 	= this.getRsaPolicy();

		try {

			// Kept in the session for the server rows; any failure gives an empty status so the
			// template still has an object to read.
			serverStatus 		 = com.ralreza.auth.rsa.RsaAgent.getServerStatus(policy);
		}
		catch (Exception e) {
			serverStatus = new RsaServerStatus();
		}
	}

	/**
	 * Records CLEAR as the selected action for the base page.
	 */
	public void onSelectedFromClear() {
		this.setSelectedAction( WebUtils.Action.CLEAR );
	}

	public void onSelectedFromTest() {
		this.setSelectedAction( WebUtils.Action.TEST );
	}
}
