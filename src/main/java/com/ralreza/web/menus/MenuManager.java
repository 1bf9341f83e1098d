package com.ralreza.web.menus;

import com.ralreza.server.security.access.Menu;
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
    /**
     * Built when the class loads, so labels are looked up once, in WEBADMIN's locale.
     */
    private static final MenuManager INSTANCE = new MenuManager();

    private final Map<MenuId, Menu> _menus = new EnumMap<MenuId, Menu>(MenuId.class);
    private final Menu _root;

    private MenuManager()
    {
        List<Menu> menus = new ArrayList<Menu>();
        for (MenuId id : MenuId.values())
        {
            // Keys use the constant's name, e.g. menu.HTTP_PROXY; a missing key becomes the label
            // itself.
            Menu menu = new Menu(WebUtils.lookupMessage("menu." + id), new ArrayList<Menu>());
            _menus.put(id, menu);
            menus.add(menu);
        }
        _root = new Menu("root", menus);
    }

    public static MenuManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the menu of that id
     */
    public Menu getMenu(MenuId id)
    {
        return _menus.get(id);
    }

    /**
     * @return the root of the menu tree
     */
    public Menu getRoot()
    {
        return _root;
    }
}
