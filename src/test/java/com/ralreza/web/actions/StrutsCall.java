/*
 * Lets tests run a Struts action in the same process and then read what it left in the request.
 * The constructor runs the action at once; errors, messages and keys read the stored attributes
 * afterwards.
 */
package com.ralreza.web.actions;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

/**
 * Calls an action as Struts does: with a mapping holding the parameter and the success and failure
 * forwards, the form and a request that keeps its attributes.
 */
final class StrutsCall
{
    /**
     * Filled by the request proxy while the action runs, then read by errors and messages.
     */
    final Map<String, Object> attributes = new HashMap<String, Object>();
    /**
     * The name of the forward the action returned, such as success or failure.
     */
    final String forward;

    StrutsCall(Action action, String parameter, ActionForm form) throws Exception
    {
        ActionMapping mapping = new ActionMapping();
        // Null when the action is run for its default behaviour; the tests pass names such as
        // authenticate, import and delete.
        mapping.setParameter(parameter);
        mapping.addForwardConfig(new ActionForward("success", "/success.jsp", false));
        mapping.addForwardConfig(new ActionForward("failure", "/failure.jsp", false));
        // Only getAttribute and setAttribute are backed by the map; every other request method
        // returns null, and one with a primitive return type would fail on that null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) ->
                {
                    switch (method.getName())
                    {
                        case "getAttribute":
                            return attributes.get(args[0]);
                        case "setAttribute":
                            return attributes.put((String) args[0], args[1]);
                        default:
                            return null;
                    }
                });
        // The response is null, and an action that returns no forward makes this call fail.
        forward = action.execute(mapping, form, request, null).getName();
    }

    ActionErrors errors()
    {
        // Null when the action saved no errors, in which case keys cannot be called with it.
        return (ActionErrors) attributes.get(Globals.ERROR_KEY);
    }

    ActionMessages messages()
    {
        return (ActionMessages) attributes.get(Globals.MESSAGE_KEY);
    }

    /**
     * @return the keys of the messages of a property, in order
     */
    static String keys(ActionMessages messages, String property)
    {
        StringBuilder keys = new StringBuilder();
        // Walks only the messages of the given property, in the order they were added.
        for (java.util.Iterator<?> i = messages.get(property); i.hasNext();)
        {
            keys.append(((org.apache.struts.action.ActionMessage) i.next()).getKey()).append(' ');
        }
        // Trimming drops the trailing space; with two keys this gives "a b", with none an empty
        // string.
        return keys.toString().trim();
    }
}
