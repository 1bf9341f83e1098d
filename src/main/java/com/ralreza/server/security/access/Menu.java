package com.ralreza.server.security.access;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the console's navigation: a menu with its sub-menus.
 */
public final class Menu
{
    private final String _name;
    private final List<Menu> _children;

    public Menu(String name, List<Menu> children)
    {
        _name = name;
        // Keeps the caller's list itself, not a copy, so later changes to that list show in the
        // menu. With a null list, getChildNames fails.
        _children = children;
    }

    /**
     * @return the names of the sub-menus
     */
    public List<String> getChildNames()
    {
        // A new list on each call, in the children's order, so changing it leaves the menu as it
        // is.
        List<String> names = new ArrayList<String>();
        for (Menu child : _children)
        {
            names.add(child._name);
        }
        return names;
    }
}
