package com.ralreza.server.security.access;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the console's navigation: a menu with its sub-menus.
 */
public final class Q
{
    private final String _name;
    private final List<Q> _children;

    public Q(String name, List<Q> children)
    {
        _name = name;
        _children = children;
    }

    /**
     * @return the names of the sub-menus
     */
    public List<String> J()
    {
        List<String> names = new ArrayList<String>();
        for (Q child : _children)
        {
            names.add(child._name);
        }
        return names;
    }
}
