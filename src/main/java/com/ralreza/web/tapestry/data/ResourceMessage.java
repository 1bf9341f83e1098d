package com.ralreza.web.tapestry.data;

import com.ralreza.util.resources.ResourceBundleWrapper;

/**
 * A message of a page: a WEBADMIN key and its arguments. Its text is the message formatted with
 * the arguments; a key the bundle lacks is shown as it stands.
 */
public class ResourceMessage
{
    private final String _key;
    private final Object[] _arguments;

    /**
     * The argument array is kept as given, not copied.
     */
    public ResourceMessage(String key, Object... arguments)
    {
        _key = key;
        _arguments = arguments;
    }

    /**
     * @return the text of the message
     */
    @Override
    public String toString()
    {
        // Formatted on each call; without arguments the message is returned unformatted.
        return ResourceBundleWrapper.WEBADMIN.getString(_key, _arguments);
    }
}
