package com.ralreza.server.gateway;

import com.ralreza.annotation.DetailLink;
import com.ralreza.annotation.DisplayType;
import com.ralreza.annotation.ListLink;
import com.ralreza.server.BaseManagedObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which HTTP responses the gateway caches, and for how long: those to the listed methods, of the
 * listed content types ("*&#47;*" for any), keeping the listed headers.
 */
@DisplayType(key = "CACHE_POLICY_TYPE")
@DetailLink(format = "/webadmin/cache/Policy/%s")
@ListLink(format = "/webadmin/cache/Policies")
public class CachePolicy extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The HTTP methods whose responses may be cached; ANY stands for every method.
     */
    public enum HttpMethodKey
    {
        GET, POST, ANY
    }

    private boolean _enabled;
    private int _cacheTimeout;
    /**
     * LinkedHashSet keeps the order of adding and drops duplicates.
     */
    private final Set<String> _contentTypes = new LinkedHashSet<String>();
    private final Set<String> _headers = new LinkedHashSet<String>();
    private final Set<String> _methods = new LinkedHashSet<String>();

    public boolean isEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
    }

    /**
     * @return how long a response stays cached, in seconds
     */
    public int getCacheTimeout()
    {
        return _cacheTimeout;
    }

    /**
     * Stored as given; no range is enforced here, so zero or negative values are kept.
     */
    public void setCacheTimeout(int seconds)
    {
        _cacheTimeout = seconds;
    }

    /**
     * Clearing and adding act on the same set that getContentTypes returns.
     */
    public void clearContentTypes()
    {
        _contentTypes.clear();
    }

    public void addContentType(String contentType)
    {
        _contentTypes.add(contentType);
    }

    /**
     * @return the content types, a live set
     */
    public Set<String> getContentTypes()
    {
        // Changes to the returned set change this policy. Through a manager they take effect only
        // when the copy is handed back.
        return _contentTypes;
    }

    /**
     * @return the names of the {@link HttpMethodKey}s, a live set
     */
    public Set<String> getMethods()
    {
        // Held as strings, and nothing here checks that each one names an HttpMethodKey. Methods
        // and headers have no adders, so they are filled through these sets.
        return _methods;
    }

    /**
     * @return the headers, a live set
     */
    public Set<String> getHeaders()
    {
        return _headers;
    }
}
