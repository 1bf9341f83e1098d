/*
 * Tapestry page that edits and checks the ICAP partner policy. The policy object is held in the
 * session; setupRender loads it from PartnerManager only while that field is null, and
 * onPrepareForSubmit does the same so the form has an object to write its fields into. The Save
 * and Test buttons each record an action in their selected handler, and onSuccess dispatches on
 * that action. Both paths run validate first and go on only when no error was recorded. Errors and
 * messages are cleared after every render, so each shows once.
 */
package com.ralreza.web.tapestry.pages.icap;

import com.ralreza.server.partner.PartnerManager;
import com.ralreza.server.partner.icap.IcapPartner;
import com.ralreza.server.partner.icap.IcapResponse;
import com.ralreza.server.partner.icap.IcapPolicy;
import com.ralreza.server.process.ProcessException;
import com.ralreza.server.process.task.VirusScan;
import com.ralreza.util.StringUtils;
import com.ralreza.util.NetworkUtils;
import com.ralreza.web.WebUtils;
import com.ralreza.web.tapestry.data.ResourceMessage;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Environmental;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SetupRender;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class Policy {

    /**
     * Keyed by form field ("host", "port", "serviceUrl") or "global" for failures not tied to a
     * field; a later put under the same key replaces the earlier one, so a URI error found "in
     * hostname" overwrites any earlier host error.
     */
    @Property
    private final Map<String, ResourceMessage> errors = new HashMap<String, ResourceMessage>();

    @Property
    private final List<ResourceMessage> messages	= new ArrayList<ResourceMessage>();

    /**
     * Set from the ICAP server's reply after a successful test and kept in the session, so the
     * service name is still shown on later renders.
     */
    @Property
    @Persist
    private String service;

    /**
     * Kept in the session so the form edits the same object across render and submit; save writes
     * this object, edits included.
     */
    @Property
    @Persist
    private IcapPolicy icapPolicy;

    @Environmental
    private JavaScriptSupport javaScriptSupport;

    /**
     * Not persisted, so it holds only the button pressed in the current request; if neither
     * handler ran it stays null and onSuccess does nothing.
     */
    private WebUtils.Action action;

    @OnEvent(value = "selected", component = "save")
    void onSelectedFromSave()
    {
        action = WebUtils.Action.SAVE;
    }

    @OnEvent(value = "selected", component = "test")
    void onSelectedFromTest()
    {
        action = WebUtils.Action.TEST;
    }


    @AfterRender
    void afterRender()
    {
        errors.clear();
        messages.clear();

        // Loads the page's "icapPolicy" script module and passes it the name of the REPLACE
        // action.
        javaScriptSupport
                .require("icapPolicy")
                .with(VirusScan.Action.REPLACE.name());
    }

    protected void onSuccess()
    {
        if (WebUtils.Action.SAVE == action)
        {
            save();
        }
        else if (WebUtils.Action.TEST == action)
        {
            test();
        }
    }

    /**
     * Loads the stored policy only when the session holds none, so edits left in the session after
     * a refused save are shown again rather than the stored values.
     */
    @SetupRender
    void setupRender()
    {
        PartnerManager m = PartnerManager.getInstance();
        String key = IcapPartner.getKeyName();
        if (icapPolicy == null)
        {
            icapPolicy = (IcapPolicy) m.getPartnerPolicy(key);
        }
    }

    /**
     * The form writes its fields into the policy, so one lost with the session is loaded again
     * first.
     */
    void onPrepareForSubmit()
    {
        setupRender();
    }

    private void save()
    {
        // Validation errors collect in the same map, so an invalid form never reaches
        // savePartnerPolicy.
        validate();
        if (errors.isEmpty())
        {
            try
            {
                PartnerManager.getInstance().savePartnerPolicy(icapPolicy);
                messages.add(new ResourceMessage("icap.saveSucceeded"));
            }
            catch (Exception e)
            {
                WebUtils.log(e);
                // The exception's own message becomes the global error shown to the user.
                errors.put("global", new ResourceMessage(e.getMessage()));
            }
        }
    }

    private void test()
    {
        validate();
        if (errors.isEmpty())
        {
            try
            {
                IcapPartner partner = (IcapPartner) PartnerManager.getInstance().getPartner(IcapPartner.getKeyName());
                IcapResponse e = partner.getOptions(icapPolicy);
                // A null reply is reported the same way as a thrown ProcessException.
                if (e == null)
                {
                    errors.put("global", new ResourceMessage("icap.testFailed"));
                }
                else
                {
                    service = e.getService();
                    messages.add(new ResourceMessage("icap.testSucceeded"));
                }
            }
            catch (ProcessException e)
            {
                WebUtils.log(e);
                errors.put("global", new ResourceMessage("icap.testFailed"));
            }
        }
    }

    /**
     * Checks host, port and service URL; each check puts at most one error under its field's key,
     * and later checks may overwrite the host entry.
     */
    private void validate()
    {
        // host
        String host = icapPolicy.getHost();
        if (StringUtils.isBlank(host))
        {
            errors.put("host", new ResourceMessage("common.error.required"));
        }
        else if (!NetworkUtils.isValidHost(host))
        {
            errors.put("host", new ResourceMessage("common.error.invalidHost"));
        }

        // port
        if (!NetworkUtils.isValidPort(icapPolicy.getPort()))
        {
            errors.put("port", new ResourceMessage("common.error.positiveInt"));
        }

        // service URL
        if (StringUtils.isBlank(icapPolicy.getServiceUrl()))
        {
            errors.put("serviceUrl", new ResourceMessage("common.error.required"));
        }
        else
        {
            try
            {
                // Called only to see whether the parts form a valid URI; the result is discarded.
                icapPolicy.getIcapUri();
            }
            catch (URISyntaxException e)
            {
                WebUtils.log(e);
                // A syntax error that mentions "in hostname" is blamed on the host field; every
                // other syntax error is blamed on the service URL path.
                if (e.getMessage().contains("in hostname"))
                {
                    errors.put("host", new ResourceMessage("common.error.invalidHost"));
                }
                else
                {
                    errors.put("serviceUrl", new ResourceMessage("common.error.invalidPath"));
                }
            }
        }
    }

    /**
     * These getters give the template the scan actions it offers as choices.
     */
    public VirusScan.Action getBlock() { return VirusScan.Action.BLOCK; }

    public VirusScan.Action getReplace() { return VirusScan.Action.REPLACE; }

    public VirusScan.Action getRemove() { return VirusScan.Action.REMOVE; }

    public VirusScan.Action getFlag() { return VirusScan.Action.FLAG; }

}
