/*
 * Edits one request destination string through two text fields: one holds a fixed destination name
 * and the other the name of a user attribute. The boolean parameter chooses which of the two
 * applies. Before render, the parameter value is copied into the field for the current mode. On
 * submission, only that field's validate event writes back to the parameter, and blank input
 * records a required error instead. After render, browser modules enable each field only while its
 * radio choice is selected and mark the fields as required to match.
 */
package com.ralreza.web.tapestry.components.wizard.step;

import com.ralreza.util.StringUtils;
import com.ralreza.util.resources.ResourceBundleWrapper;
import com.ralreza.web.tapestry.components.fs.TextField;

import org.apache.tapestry5.ValidationTracker;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Environmental;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SetupRender;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

/**
 * Captures the request destination - either a static destination name or the
 * name of the user attribute that holds it.
 */
public class RequestDestinationDynamic
{

    /**
     * Two-way bound value. It is read at setup render and is written only by
     * validateAndSetRequestDestination, after a non-blank value is submitted.
     */
    @Parameter(required = true)
    private String _requestDestination;

    /**
     * True selects the user attribute field and false the fixed destination field. Both the render
     * copy and the two validate handlers branch on this value.
     */
    @Parameter(required = true)
    @Property
    private boolean _destinationDynamic;

    @Property
    private String _destinationName;

    @Property
    private String _userAttribute;

    @InjectComponent
    private TextField _destination;

    @InjectComponent
    private TextField _attribute;

    @Inject
    private JavaScriptSupport _javaScriptSupport;

    @Environmental
    private ValidationTracker _tracker;

    @SetupRender
    void setupRender()
    {
        // Skipped when the tracker already holds errors, so a form shown again after failed
        // validation is not refilled from the parameter.
        if (!_tracker.getHasErrors())
        {
            if (_destinationDynamic)
            {
                _userAttribute = _requestDestination;
            }
            else
            {
                _destinationName = _requestDestination;
            }
        }
    }

    @OnEvent(value = "validate", component = "destination")
    public void onValidateFromDestination(String value)
    {
        // The field for the mode not in use is never checked, so it may stay blank without an
        // error.
        if (!_destinationDynamic)
        {
            validateAndSetRequestDestination(_destination, value);
        }
    }

    @OnEvent(value = "validate", component = "attribute")
    public void onValidateFromAttribute(String value)
    {
        if (_destinationDynamic)
        {
            validateAndSetRequestDestination(_attribute, value);
        }
    }

    /**
     * Shared by both validate handlers. A blank value records the localized required message
     * against the given field and leaves the parameter unchanged; any other value replaces the
     * parameter. For example, in static mode, input of only spaces records an error on the
     * destination field and nothing is written.
     */
    void validateAndSetRequestDestination(TextField field, String value)
    {
        if (StringUtils.isBlank(value))
        {
            String message = ResourceBundleWrapper.WEBADMIN.getString("common.error.required");
            _tracker.recordError(field, message);
        }
        else
        {
            _requestDestination = value;
        }
    }

    @AfterRender
    void addJavaScriptSupport()
    {
        // Pairs each value of the destinationDynamic radio with the field it enables: static with
        // destination, dynamic with attribute.
        _javaScriptSupport.require("fs/toggleDisabled")
                .invoke("enableWhenSelected")
                .with("destinationDynamic", "static", "destination");

        _javaScriptSupport.require("fs/toggleDisabled")
                .invoke("enableWhenSelected")
                .with("destinationDynamic", "dynamic", "attribute");

        // These four calls give rules for both fields under both choices. The calls that pass true
        // name the field that the choice leaves unused.
        _javaScriptSupport.require("fs/required")
                .with("static", "destination");

        _javaScriptSupport.require("fs/required")
                .with("static", "attribute", true);

        _javaScriptSupport.require("fs/required")
                .with("dynamic", "attribute");

        _javaScriptSupport.require("fs/required")
                .with("dynamic", "destination", true);
    }
}
