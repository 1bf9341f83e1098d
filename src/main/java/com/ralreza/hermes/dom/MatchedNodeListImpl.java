/*
 * Keeps a depth-first list of the matching descendants of a root node and rebuilds it lazily
 * whenever the document's change counter differs from the one recorded at the last rebuild.
 * getLength and item both read through nodes(), so the first read after any change costs one full
 * walk of the subtree.
 */
package com.ralreza.hermes.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The live list of the descendants of a node that a matcher accepts, in document order. It looks
 * again only after the document has changed.
 */
class MatchedNodeListImpl implements NodeList {

    private final NodeImpl _root;
    private final NodeMatcher _matcher;
    private final List<Node> _nodes = new ArrayList<Node>();
    /**
     * Counter value at the last rebuild; -1 makes the first read walk the tree unless the
     * document's counter is itself -1.
     */
    private int _changes = -1;

    MatchedNodeListImpl(NodeImpl root, NodeMatcher matcher) {
        _root = root;
        _matcher = matcher;
    }

    public int getLength() {
        return nodes().size();
    }

    public Node item(int index) {
        List<Node> nodes = nodes();
        return index < 0 || index >= nodes.size() ? null : nodes.get(index);
    }

    private List<Node> nodes() {
        // A document root has no owner document, so the root itself supplies the counter.
        DocumentImpl document = (DocumentImpl) (_root.getNodeType() == Node.DOCUMENT_NODE ? _root : _root.getOwnerDocument());
        if (document.getChanges() != _changes) {
            _nodes.clear();
            collect(_root);
            _changes = document.getChanges();
        }
        return _nodes;
    }

    private void collect(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (_matcher.matches(child)) {
                _nodes.add(child);
            }
            // Recursing after the match test puts each node before its descendants (document
            // order); the root itself is never included.
            collect(child);
        }
    }
}
