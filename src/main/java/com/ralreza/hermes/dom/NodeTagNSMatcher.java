/*
 * Tests element nodes against a local name and a namespace URI given at construction, where "*"
 * for either accepts any value. A null local name matches no node. A null namespace URI matches
 * elements in no namespace through the reference comparison in matches. For example, (null,
 * "item") accepts an unprefixed item element with no namespace.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.Node;

/**
 * The <code>NodeTagNSMatcher</code> class implements the {@link
 * NodeMatcher} interface for tag name matching tests with namespace tests.
 *
 * @see NodeMatcher
 */
public class NodeTagNSMatcher implements NodeMatcher {
    private String _localName;

    private String _namespaceURI;

    private boolean _matchAll;

    private boolean _matchAllURI;


    public NodeTagNSMatcher(final String namespaceURI, final String localName) {
        _localName = localName;
        _namespaceURI = namespaceURI;

        _matchAll = MATCH_ALL.equals(localName);
        _matchAllURI = MATCH_ALL.equals(namespaceURI);
    }

    public final boolean matches(Node node) {
        return node.getNodeType() == Node.ELEMENT_NODE &&
                (_matchAll || (_localName != null && _localName.equals(node.getLocalName()))) &&
                (_matchAllURI || _namespaceURI == node.getNamespaceURI() ||
                (_namespaceURI != null && _namespaceURI.equals(node.getNamespaceURI())));
    }
}
