package com.ralreza.server.security.access;

import com.ralreza.server.BaseManagedObject;

/**
 * A role: which menus its administrators reach. Held by {@link AccessManager}.
 */
public class RolePolicy extends BaseManagedObject
{
    /**
     * Fixed so that serialized role policies stay readable while the class keeps a compatible
     * shape.
     */
    private static final long serialVersionUID = 1L;
}
