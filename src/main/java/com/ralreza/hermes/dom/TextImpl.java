/*
 * Text node that can split its data and read the whole text of a run. splitText moves the tail of
 * the data into a shallow clone and links it right after this node when there is a parent.
 * getWholeText walks back to the start of the adjacent text and CDATA run, then forward, joining
 * the values.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

@SuppressWarnings({"StringEquality"})
class TextImpl extends CharacterDataImpl implements Text {

    TextImpl(String content, DocumentImpl ownerDocument) {
        this(Node.TEXT_NODE, "#text", content, ownerDocument);
    }

    TextImpl(short nodeType, String nodeName, String content,
            DocumentImpl ownerDocument) {
        super(nodeType, nodeName, content, ownerDocument);
    }

    public final Text splitText(int offset) {
        if (offset < 0 || offset > getLength()) {
            throw DOMExceptionFactory.getDOMException(DOMException.INDEX_SIZE_ERR);
        }

        // Create a new text node
        final TextImpl newString = (TextImpl) cloneNode(false);

        // Splitting at the end gives an empty new node. For example, "hello" split at 2 leaves
        // "he" here and puts "llo" in the new node.
        if (offset == getLength()) {
            newString.setData("");
        }
        else {
            int count = getLength() - offset;
            newString.setData(substringData(offset, count));
            deleteData(offset, count);
        }

        // For a detached node, the new node is returned unattached.
        Node parent = getParentNode();
        if (parent != null) {
            Node nextSib = getNextSibling();

            if (nextSib == null) {
                parent.appendChild(newString);
            }
            else {
                parent.insertBefore(newString, nextSib);
            }
        }
        return newString;
    }

    // The text of this node and the text and CDATA siblings next to it.
    public final String getWholeText() {
        Node first = this;
        // A comment or an element between text nodes ends the run. For example, "a", CDATA "b" and
        // this node "c" give "abc".
        while (isText(first.getPreviousSibling())) {
            first = first.getPreviousSibling();
        }
        StringBuilder sb = new StringBuilder();
        for (Node node = first; isText(node); node = node.getNextSibling()) {
            sb.append(node.getNodeValue());
        }
        return sb.toString();
    }

    private static boolean isText(Node node) {
        return node != null && (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE);
    }

    // Without validation the parser tells no element content whitespace apart.
    public final boolean isElementContentWhitespace() {
        return false;
    }

    public final Text replaceWholeText(String content) {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }
}
