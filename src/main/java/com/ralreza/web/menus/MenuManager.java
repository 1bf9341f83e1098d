package com.ralreza.web.menus;

import com.ralreza.server.security.access.Q;
import com.ralreza.web.WebUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the console's menu tree: a root with one menu per {@link MenuId}, named by its WEBADMIN
 * message <code>menu.&lt;id&gt;</code>.
 */
public final class MenuManager
{
    private static final MenuManager INSTANCE = new MenuManager();

    private final Map<MenuId, Q> _menus = new EnumMap<MenuId, Q>(MenuId.class);
    private final Q _root;

    private MenuManager()
    {
        List<Q> menus = new ArrayList<Q>();
        for (MenuId id : MenuId.values())
        {
            Q menu = new Q(WebUtils.lookupMessage("menu." + id), new ArrayList<Q>());
            _menus.put(id, menu);
            menus.add(menu);
        }
        _root = new Q("root", menus);
    }

    public static MenuManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the menu of that id
     */
    public Q getMenu(MenuId id)
    {
        return _menus.get(id);
    }

    /**
     * @return the root of the menu tree
     */
    public Q getRoot()
    {
        return _root;
    }
}
