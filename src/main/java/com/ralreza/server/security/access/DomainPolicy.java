package com.ralreza.server.security.access;

import com.ralreza.server.BaseManagedObject;

/**
 * An administrative domain, which managed objects may belong to (see
 * {@link BaseManagedObject#getAdminDomain()}).
 */
public class DomainPolicy extends BaseManagedObject
{
    /**
     * Fixed so that serialized domain policies stay readable while the class keeps a compatible
     * shape.
     */
    private static final long serialVersionUID = 1L;
}
