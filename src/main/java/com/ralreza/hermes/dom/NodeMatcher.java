package com.ralreza.hermes.dom;

import org.w3c.dom.Node;

/**
 * The <code>NodeMatcher</code> API defines an object that is used to test
 * nodes, for example by tag name or by namespace and local name.
 */
public interface NodeMatcher {
    /**
     * A tag or namespace equal to this value matches any value.
     */
    public final static String MATCH_ALL = "*";

    public boolean matches(Node node);
}
