package com.ralreza.hermes.dom;

import org.w3c.dom.Node;

/**
 * The <code>NodeTagMatcher</code> class implements the {@link
 * NodeMatcher} interface for tag name matching tests.
 *
 * @see NodeMatcher
 */
public class NodeTagMatcher implements NodeMatcher {

    private String _tagName;

    private boolean _matchAll;

    /**
     * A null tag name is refused immediately, so matches never sees one.
     */
    public NodeTagMatcher(String tagName) {
        if (tagName == null) {
            throw new NullPointerException();
        }

        _tagName = tagName;
        _matchAll = MATCH_ALL.equals(tagName);
    }

    /**
     * Only elements match, and names are compared exactly against the qualified node name.
     */
    public final boolean matches(Node node) {
        return node.getNodeType() == Node.ELEMENT_NODE &&
                (_matchAll || _tagName.equals(node.getNodeName()));
    }
}
