package com.ralreza.server.listener;

/**
 * The transport a network policy works over.
 */
public enum Protocol
{
    /**
     * The only transport; both remote policy classes return it.
     */
    TCP
}
