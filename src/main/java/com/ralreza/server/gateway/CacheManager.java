/*
 * A lazily created singleton holding the cache policies under the type "CachePolicy", saved to
 * data file number 8. It registers CachePolicy with its adapter so that dependency lookups also
 * scan cache policies.
 */
package com.ralreza.server.gateway;

import java.util.Collections;
import java.util.Set;

/**
 * Holds the cache policies.
 */
public final class CacheManager extends com.ralreza.server.AbstractManager
{
    static final String CACHE_POLICY = "CachePolicy";

    private static CacheManager instance = null;

    private CacheManager()
    {
        super("CACHE_MANAGER_NAME", 8);
    }

    public static synchronized CacheManager getInstance()
    {
        if (instance == null)
        {
            instance = new CacheManager();
        }
        return instance;
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{CACHE_POLICY};
    }

    @Override
    protected Set<Registration<?>> getRegistrations()
    {
        // Each call builds a new registration and adapter.
        return Collections.<Registration<?>>singleton(new Registration<CachePolicy>(CachePolicy.class, new CachePolicyAdapter()));
    }
}
