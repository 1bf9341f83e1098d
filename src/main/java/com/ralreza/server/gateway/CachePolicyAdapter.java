/*
 * Gives the console read and change access to the cache policies that CacheManager's single
 * instance holds under CACHE_POLICY.
 */
package com.ralreza.server.gateway;

/**
 * Adapter of the cache policies.
 */
public class CachePolicyAdapter extends com.ralreza.server.gdm.ManagedObjectAdapter<CachePolicy>
{
    public CachePolicyAdapter()
    {
        super(CacheManager.getInstance(), CacheManager.CACHE_POLICY, CachePolicy.class);
    }
}
