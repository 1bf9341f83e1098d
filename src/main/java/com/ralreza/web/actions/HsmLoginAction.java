/*
 * Handles the HSM login page. When the mapping parameter is "authenticate", it logs in to a Luna
 * token with the submitted label and password, then refills the form and the list of present token
 * slots before forwarding. A successful login stores the label and password in the Luna HSM
 * policy, then reboots on an appliance or shuts down otherwise. Errors and messages go into the
 * request's collections, and WebUtils.findForward picks the forward from the errors.
 */
package com.ralreza.web.actions;

import com.ralreza.server.ServerControl;
import com.ralreza.server.logging.LogFactory;
import com.ralreza.server.logging.Log;
import com.ralreza.server.security.crypto.CryptoManager;
import com.ralreza.server.security.hsm.HsmManager;
import com.ralreza.server.security.hsm.LunaHsmPolicy;
import com.ralreza.server.security.hsm.luna.LunaUtils;
import com.ralreza.util.StringUtils;
import com.ralreza.util.SystemUtil;
import com.ralreza.web.WebUtils;
import com.ralreza.web.forms.HsmLoginForm;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class HsmLoginAction extends Action {

	/**
	 * Names the requester in the shutdown and reboot log entries.
	 */
	private static final String WEB_ADMIN = "WebAdmin";
	private static final Log log = LogFactory.getInstance().getWebLogger();
	/**
	 * Perform the struts action.
	 *
	 * @return ActionForward
	 * @exception Exception
	 */
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			@SuppressWarnings("unused") HttpServletResponse response)
			throws Exception {

		HsmLoginForm loginForm = (HsmLoginForm)form;
		ActionErrors errors = WebUtils.getOrCreateErrors(request);
		ActionMessages messages = WebUtils.getOrCreateMessages(request);

		// Only the authenticate mapping tries a login; other mappings just display the page.
		if ("authenticate".equals(mapping.getParameter())) {
			login(request, loginForm, messages, errors);
		}

		// The form is refilled after the login attempt, so the submitted password is cleared even
		// when the login fails.
		populateForm(request, loginForm, messages, errors);

		populateLists(request, loginForm, messages, errors);

		return WebUtils.findForward(request, mapping, errors);
	}

	private final void populateForm(@SuppressWarnings("unused") HttpServletRequest request,
			HsmLoginForm form,
			@SuppressWarnings("unused") ActionMessages messages,
			@SuppressWarnings("unused") ActionErrors errors) {
		// Clears the submitted password so it is not carried back into the rendered form.
		form.setPassword(null);
		form.setSystemName(SystemUtil.getSystemName());
		 
		boolean isLuna = CryptoManager.isLunaEnabled();
		form.setLuna(isLuna);

		if(isLuna) {
			// The token label is cleared too, so the user picks a slot again on each display.
			form.setTokenLabel(null);
		}
	}

	private final void populateLists(@SuppressWarnings("unused") HttpServletRequest request,
			HsmLoginForm form,
			@SuppressWarnings("unused") ActionMessages messages,
			ActionErrors errors) {
		if(CryptoManager.isLunaEnabled()) {
			List<HsmLoginForm.LunaHsmSlot> lunaList = new ArrayList<HsmLoginForm.LunaHsmSlot>();

			log.debug("Populating luna token list...");

			int numSlots = LunaUtils.getNumberOfSlots();

			if(log.isDebugEnabled()) log.debug("numSlots: "+numSlots);

			// Slots are numbered from 1 to numSlots inclusive: with numSlots 3, slots 1, 2 and 3
			// are checked, and with 0 the list stays empty.
			for(int s = 1; s <= numSlots; s++) {
				// The per-slot try lets one failing slot add a global error while the remaining
				// slots are still listed.
				try {
					if(log.isDebugEnabled()) log.debug("slot: "+s);

					if(LunaUtils.isTokenPresent(s)) {
						if(log.isDebugEnabled()) log.debug("token is present in slot: "+s);

						String label = StringUtils.clean(LunaUtils.getTokenLabel(s));
						
						if(log.isDebugEnabled()) log.debug("tokenLabel: '"+label+'\'');

						// The display name is a message built from the cleaned label and the slot
						// number.
						String slotDisplayName = WebUtils.lookupMessage("hsmLogin.slotDisplayName", new String[] {label, Integer.toString(s)});

						lunaList.add(new HsmLoginForm.LunaHsmSlot(s, label, slotDisplayName));
					}
					else if(log.isDebugEnabled()) {
						log.debug("token is not present in slot: "+s);
					}
				}
				catch (Exception e) {
					log.error(e.getMessage(), e);
					errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("common.msg", new Object[] {e.getMessage()}));
				}
			}

			log.debug("Setting list: "+lunaList);

			form.setLunaHsmSlotList(lunaList);
		}
	}

	private final void login(@SuppressWarnings("unused") HttpServletRequest request,
			HsmLoginForm form,
			ActionMessages messages,
			ActionErrors errors) {
		// Without Luna, an IllegalArgumentException is thrown and propagates out of execute,
		// skipping the form refill.
		if(CryptoManager.isLunaEnabled()) {
			try {
				String tokenLabel = StringUtils.clean(form.getTokenLabel());
				String password = StringUtils.clean(form.getPassword());

				// The label is checked before the password, and each check returns, so at most one
				// blank-field error is reported.
				if(StringUtils.isBlank(tokenLabel)) {
					errors.add("tokenLabel", new ActionMessage("hsmLogin.tokenLabel.blank"));
					return;
				}
				if(StringUtils.isBlank(password)) {
					errors.add("password", new ActionMessage("hsmLogin.password.blank"));
					return;
				}

				log.debug("Attempting login");
				// Success is judged by isLoggedIn afterwards; any exception from these calls is
				// caught below and reported as an invalid login carrying its message.
				LunaUtils.login(tokenLabel, password);
				log.debug("HSM Login succeeded.");

				if(LunaUtils.isLoggedIn()) {
					log.debug("System is logged in to HSM.");

					HsmManager hsmManager = HsmManager.getInstance();

					log.debug("Updating Luna HSM Policy...");

					// The label and cleaned password are saved into the stored Luna HSM policy
					// before the restart is requested.
					LunaHsmPolicy lhp = hsmManager.getLunaHsmPolicy();
					lhp.setTokenLabel(tokenLabel);
					lhp.setTokenPassword(password);
					hsmManager.modifyLunaHsmPolicy(lhp);


					messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("hsmLogin.lunaLoginUpdated"));

					// An appliance is rebooted; any other system is shut down. Either way, the
					// status message is added after the ServerControl call.
					if(SystemUtil.isAppliance()) {
						reboot(errors, messages);
					}
					else {
						shutdown(errors, messages);
					}
				}
				else {
					log.debug("System is NOT logged in to HSM.");
					errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("hsmLogin.error.invalidLogin"));
				}
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("hsmLogin.error.invalidLogin", new Object[] {e.getMessage()}));
			}
		}
		else {
			throw new IllegalArgumentException("Unknown login mechanism");
		}
	}

	private void shutdown(@SuppressWarnings("unused") ActionErrors errors, ActionMessages messages) {
		// The request is logged at error level, with WEB_ADMIN as its source.
		log.error("XS_INFO_SHUTDOWN_REQUESTED_FROM", WEB_ADMIN);
		ServerControl.shutdown();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("hsmLogin.shuttingdown"));
	}

	private void reboot(ActionErrors errors, ActionMessages messages) {
		// The appliance check is repeated here; a non-appliance gets a rebootNotSupported error
		// instead of a reboot.
		if (SystemUtil.isAppliance()) {
			log.error("XS_INFO_REBOOT_REQUESTED_FROM", WEB_ADMIN);
			ServerControl.reboot();
			messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("hsmLogin.rebooting"));
		}
		else {
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("hsmLogin.rebootNotSupported"));
		}
	}
}
