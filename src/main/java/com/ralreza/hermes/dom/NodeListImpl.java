/*
 * Live list of a node's children: the length and the items are read from the node on each call, so
 * later insertions and removals show. item walks the sibling chain from the first child, index
 * steps along, and returns null for an index out of range.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @see org.w3c.dom.NodeList
 */
class NodeListImpl implements NodeList {

    private NodeImpl _node;

    NodeListImpl(NodeImpl node) {
        _node = node;
    }

    public final int getLength() {
        return _node.getNumberOfChildren();
    }

    public final Node item(int index) {
        if (index >= _node.getNumberOfChildren() || index < 0) {
            return null;
        }
        else {
            Node item = _node.getFirstChild();
            for (int i = 0; i < index; i++) {
                item = item.getNextSibling();
            }
            return item;
        }
    }
}
