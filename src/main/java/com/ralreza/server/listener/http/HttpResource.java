package com.ralreza.server.listener.http;

/**
 * Something the HTTP listeners serve, known to users by its display name.
 */
public interface HttpResource
{
    /**
     * FSProjectNode inherits its implementation from BaseManagedObject.
     */
    String getDisplayName();
}
