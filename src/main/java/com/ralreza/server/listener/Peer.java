package com.ralreza.server.listener;

/**
 * The server that runs a network policy. This program runs no peers: it only configures them.
 */
public interface Peer
{
}
