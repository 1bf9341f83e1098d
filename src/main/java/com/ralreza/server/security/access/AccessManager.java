package com.ralreza.server.security.access;

import com.ralreza.web.menus.MenuManager;

/**
 * Holds the role policies and decides who reaches which menu. The console has no login in this
 * version: every request runs as the built-in administrator, who has full access to every menu.
 */
public final class AccessManager extends com.ralreza.server.AbstractManager
{
    /**
     * The access level of the built-in administrator: 1 reads a menu, 2 also changes what it shows.
     */
    public static final int FULL_ACCESS = 2;

    private static final String ROLE_POLICY = "RolePolicy";

    private static AccessManager instance = null;

    private AccessManager()
    {
        // Arguments go to AbstractManager unchanged.
        super("ACCESS_MANAGER_NAME", 2);
    }

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized AccessManager getInstance()
    {
        if (instance == null)
        {
            instance = new AccessManager();
        }
        return instance;
    }

    public RolePolicy[] getRolePolicies()
    {
        return list(ROLE_POLICY, false, new RolePolicy[0]);
    }

    /**
     * @return the root of the navigation the current administrator sees
     */
    public Menu getMenuRoot()
    {
        // Everyone gets the same root, because every request runs as the one built-in
        // administrator.
        return MenuManager.getInstance().getRoot();
    }

    /**
     * @param menu a menu
     * @param accessLevel the access level asked for
     * @return whether the current administrator has that access to the menu
     */
    public boolean hasAccess(Menu menu, int accessLevel)
    {
        // The menu is not consulted. Any level up to FULL_ACCESS is granted for every menu, and 3
        // or more is refused.
        return accessLevel <= FULL_ACCESS;
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{ROLE_POLICY};
    }
}
