package com.ralreza.web.actions;

import com.ralreza.server.ValidationException;
import com.ralreza.server.security.ssh.SshKey;
import com.ralreza.server.security.ssh.SshKeyManager;
import com.ralreza.server.security.ssh.SshKeyType;
import com.ralreza.util.StringUtils;
import com.ralreza.util.CompareUtils;
import com.ralreza.web.WebUtils;
import com.ralreza.web.forms.SshKeyGenerationForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class SshKeyGenerationAction extends Action {
  public SshKeyGenerationAction() {
    super();
  }

  /**
   * Overridden method in <code>Action</code>
   * 
   * @param mapping The ActionMapping used to select this instance
   * @param form The ActionForm bean for this request (if any)
   * @param request The HTTP request we are processing
   * @param response The HTTP response we are creating
   * @throws Exception if business logic throws an exception
   * @return the action forward to the next page
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    ActionErrors errors = WebUtils.getOrCreateErrors(request);
    SshKeyGenerationForm skgf = (SshKeyGenerationForm) form;
    String name = skgf.getName();
    String alias;

    // A blank or missing name only records an error.
    if (StringUtils.isBlank(name)) {
      errors.add("name", new ActionMessage("common.error.required"));
    }

    alias = StringUtils.trim(name);

    String passphrase = skgf.getPassphrase();
    String confirmPassphrase = skgf.getConfirmPassphrase();

    // A mismatched confirmation is recorded as an error, and key generation is skipped.
    if (!CompareUtils.isEqual(passphrase, confirmPassphrase)) {
      errors.add("confirmPassphrase", new ActionMessage("common.error.confirmPasswordWrong"));
    }

    List labels = WebUtils.getLabelList(skgf.getLabels());

    try {
      // This throwaway key exists only to run label validation through setLabels. Errors are
      // reported on the labels field.
      SshKey sk = new SshKey();

      sk.setLabels(labels);
    } catch (ValidationException e) {
      WebUtils.addError(errors, "labels", e);
    }

    if (errors.isEmpty()) {
      SshKeyManager skm = SshKeyManager.getInstance();
      // valueOf throws IllegalArgumentException for an algorithm name that is not a SshKeyType
      // constant.
      SshKeyType algorithm = SshKeyType.valueOf(skgf.getAlgorithm());
      int size = skgf.getKeySize();
      // Every generated key is created disabled.
      boolean enabled = false;

      try {
        skm.generateKey(algorithm, size, alias, labels, passphrase, enabled);
      } catch (ValidationException e) {
        WebUtils.addError(errors, "labels", e);
      }
    }

    return WebUtils.findForward(request, mapping, errors);
  }
}
