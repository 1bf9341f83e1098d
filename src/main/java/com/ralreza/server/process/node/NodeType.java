package com.ralreza.server.process.node;

/**
 * The kinds of project node.
 */
public enum NodeType
{
    /**
     * Its name() is the manager's type key, so renaming it changes the key nodes are stored under.
     */
    HTTP_PROXY_PROJECT_NODE
}
