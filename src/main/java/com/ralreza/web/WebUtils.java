package com.ralreza.web;

import com.ralreza.server.ValidationException;
import com.ralreza.server.logging.ServerLogs;
import com.ralreza.util.NameComparators;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Helpers of the web console's commands and pages.
 */
public final class WebUtils
{
    /**
     * The forward of a command that found no error.
     */
    public static final String SUCCESS = "success";

    /**
     * The forward of a command that found errors.
     */
    public static final String FAILURE = "failure";

    /**
     * 365 days, which is 31,536,000 seconds and well within int.
     */
    private static final int COOKIE_MAX_AGE_SECONDS = 365 * 24 * 60 * 60;

    /**
     * What a button of a page asks for.
     */
    public enum Action
    {
        DELETE, ENABLE, DISABLE, CLEAR, APPLY, SAVE, CREATE, TEST
    }

    private WebUtils()
    {
    }

    /**
     * @return the errors of the request, which the views show, created on first use
     */
    public static ActionErrors getOrCreateErrors(HttpServletRequest request)
    {
        ActionErrors errors = (ActionErrors) request.getAttribute(Globals.ERROR_KEY);
        if (errors == null)
        {
            errors = new ActionErrors();
            // Stored on the request so later calls and the views share one collection.
            request.setAttribute(Globals.ERROR_KEY, errors);
        }
        return errors;
    }

    /**
     * @return the messages of the request, which the views show, created on first use
     */
    public static ActionMessages getOrCreateMessages(HttpServletRequest request)
    {
        ActionMessages messages = (ActionMessages) request.getAttribute(Globals.MESSAGE_KEY);
        if (messages == null)
        {
            messages = new ActionMessages();
            request.setAttribute(Globals.MESSAGE_KEY, messages);
        }
        return messages;
    }

    /**
     * @return the mapping's {@link #FAILURE} forward when there are errors, its {@link #SUCCESS}
     *         forward otherwise
     */
    public static ActionForward findForward(HttpServletRequest request, ActionMapping mapping, ActionErrors errors)
    {
        // Only whether errors is empty decides; a null errors throws.
        return mapping.findForward(errors.isEmpty() ? SUCCESS : FAILURE);
    }

    /**
     * @return the WEBADMIN message of the key
     */
    public static String lookupMessage(String key)
    {
        return ResourceBundleWrapper.WEBADMIN.getString(key);
    }

    /**
     * @return the WEBADMIN message of the key, formatted with the arguments
     */
    public static String lookupMessage(String key, String[] args)
    {
        // Cast so the array itself is the argument list; a null array means no arguments.
        return ResourceBundleWrapper.WEBADMIN.getString(key, (Object[]) args);
    }

    /**
     * @param commaSeparated labels separated by commas, or blank
     * @return the labels, each trimmed, or null when there are none
     */
    public static List<String> getLabelList(String commaSeparated)
    {
        // Blank input gives null, not an empty list, so callers must check for null.
        if (commaSeparated == null || commaSeparated.trim().isEmpty())
        {
            return null;
        }
        List<String> labels = new ArrayList<String>();
        // split drops trailing empty parts, so a,b, gives two labels, while a,,b keeps an empty
        // middle label.
        for (String label : commaSeparated.split(","))
        {
            labels.add(label.trim());
        }
        return labels;
    }

    /**
     * Adds the message of a validation failure to a field's errors.
     */
    public static void addError(ActionErrors errors, String property, ValidationException e)
    {
        // The validation message is the single argument of the common.msg message.
        errors.add(property, new ActionMessage("common.msg", e.getMessage()));
    }

    /**
     * Sorts beans by a property of a type they have; text is ordered ignoring case, and missing
     * values come first.
     */
    public static void sortByProperty(Object[] array, Class<?> type, String property, boolean ascending)
    {
        // Arrays.sort on objects is stable, so beans equal in this property keep their earlier
        // order.
        Arrays.sort(array, comparator(type, property, ascending));
    }

    /**
     * Sorts beans by a property, as {@link #sortByProperty(Object[], Class, String, boolean)}.
     */
    public static void sortByProperty(List<?> list, Class<?> type, String property, boolean ascending)
    {
        // Collections.sort is stable too; the pager's tie-break relies on this.
        Collections.sort(list, comparator(type, property, ascending));
    }

    /**
     * Logs an error in the system log.
     */
    public static void log(Throwable t)
    {
        // Logged under the throwable's own message, which may be null.
        ServerLogs.getInstance().getSystemLog().error(t.getMessage(), t);
    }

    /**
     * @return the request's cookie of that name, or null
     */
    public static Cookie getCookie(String name, HttpServletRequest request)
    {
        // getCookies returns null, not an empty array, when the request has no cookies.
        if (request.getCookies() != null)
        {
            for (Cookie cookie : request.getCookies())
            {
                // Names compare case-sensitively and the first match wins.
                if (cookie.getName().equals(name))
                {
                    return cookie;
                }
            }
        }
        return null;
    }

    /**
     * Sets a cookie for the whole console, kept for a year.
     */
    public static void addCookie(String name, String value, HttpServletResponse response)
    {
        Cookie cookie = new Cookie(name, value);
        // Path / sends the cookie with every request to the host, not only under the current
        // page's path.
        cookie.setPath("/");
        cookie.setMaxAge(COOKIE_MAX_AGE_SECONDS);
        response.addCookie(cookie);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<Object> comparator(Class<?> type, String property, boolean ascending)
    {
        // Resolved once per sort, not per comparison; an unknown property throws even for an empty
        // list.
        final Method getter = getter(type, property);
        Comparator<Object> comparator = (a, b) ->
        {
            Object x = invoke(getter, a);
            Object y = invoke(getter, b);
            // Nulls sort before values; reversed() flips this too, so in descending order they
            // come last.
            if (x == null || y == null)
            {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            // Text ignores case; other values must be mutually Comparable, or ClassCastException
            // follows, also when a String meets a non-String.
            return (x instanceof String) ? NameComparators.CASE_INSENSITIVE.compare((String) x, (String) y) : ((Comparable) x).compareTo(y);
        };
        return ascending ? comparator : comparator.reversed();
    }

    private static Method getter(Class<?> type, String property)
    {
        try
        {
            // Includes inherited properties; names follow JavaBeans rules, e.g. getName gives name
            // but getURL gives URL.
            for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors())
            {
                // A write-only property is skipped and ends in the no-property error.
                if (pd.getName().equals(property) && pd.getReadMethod() != null)
                {
                    return pd.getReadMethod();
                }
            }
        }
        catch (IntrospectionException e)
        {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException(type.getName() + " has no property " + property);
    }

    private static Object invoke(Method getter, Object bean)
    {
        try
        {
            return getter.invoke(bean);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            // A failure inside the getter arrives wrapped in InvocationTargetException, which is
            // wrapped again here.
            throw new IllegalStateException(e);
        }
    }
}
