package com.ralreza.server.gateway;

/**
 * Adapter of the cache policies.
 */
public class C extends com.ralreza.server.gdm.A<CachePolicy>
{
    public C()
    {
        super(CacheManager.getInstance(), CacheManager.CACHE_POLICY, CachePolicy.class);
    }
}
