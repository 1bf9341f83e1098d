/*
 * Base node of the DOM tree. Each node keeps its children as a doubly linked chain from first to
 * last child, with a count kept in step, and holds links to its parent and siblings. The insertion
 * methods check the read-only flag, the owner document and ancestry. They then hand off to
 * internal variants, which relink the chain, take in document fragments child by child and mark
 * the owning document changed. Prefix and local name are split from the node name lazily on first
 * request and cached. Namespace lookups walk up from the element a node belongs to, reading
 * element names and xmlns attributes.
 */
package com.ralreza.hermes.dom;

import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;
import org.xml.sax.Attributes;

@SuppressWarnings({"StringEquality"})
class NodeImpl implements Cloneable, Node {

    public static final String XML_NAMESPACE =
            "http://www.w3.org/XML/1998/namespace";
    public static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";
    public static final String EMPTY_STRING = "";
    public static final String NS_DELIMITER = ":";
    public static final String XML_PREFIX = "xml:";
    public static final String XMLNS = "xmlns";
    public static final String XMLNS_PREFIX = XMLNS + NS_DELIMITER;

    // Qualified name such as "a:item". setPrefix rewrites it, and the prefix and local name are
    // split from it.
    private String _nodeName;
    private String _nodeValue;
    private short _nodeType;
    private NodeImpl _parentNode;
    private NodeImpl _firstChild;
    // Number of children, kept equal to the length of the chain from _firstChild. hasChildNodes
    // and the child NodeList read it instead of walking the chain.
    private int _length;
    private NodeImpl _lastChild;
    private NodeImpl _previousSibling;
    private NodeImpl _nextSibling;
    // Null for nodes without attributes. hasAttributes, isEqualNode and cloning each handle the
    // null case.
    protected NamedNodeMapImpl _attributes;
    // getRealOwnerDocument stands in for this field when the node is itself a document.
    private DocumentImpl _ownerDocument;
    private String _localName;
    private String _namespaceURI;
    private String _prefix;
    // Set once prefix and local name have been split from the node name. setPrefix keeps both in
    // step afterwards, so the split is never redone.
    private boolean _nsExtracted;

    // Checked by the public mutators, setNodeValue and setPrefix. The internal variants do not
    // check it.
    private boolean _readOnly;

    // Nodes made this way have a null namespace URI.
    NodeImpl(short nodeType, String nodeName, String nodeValue, DocumentImpl ownerDocument) {

        this(nodeType, nodeName, nodeValue, null, ownerDocument);
    }

    NodeImpl(short nodeType, String nodeName, String nodeValue,
            String namespaceURI, DocumentImpl ownerDocument) {
        _nodeType = nodeType;
        _nodeName = nodeName;
        _namespaceURI = namespaceURI;
        _nodeValue = nodeValue;
        _ownerDocument = ownerDocument;
    }

    // Reads the kept count instead of walking the chain.
    int getNumberOfChildren() {
        return _length;
    }

    /*
     * Tests if the given node is this node or one of its ancestors.
     */
    private boolean isAncestor(Node node) {
        boolean isAncestor = false;
        // Starts at this node, so a node is also refused as its own child. Appending a node's
        // grandparent to it finds the grandparent two steps up and returns true.
        Node parent = this;
        while (parent != null) {
            if (node == parent) {
                isAncestor = true;
                break;
            }
            parent = parent.getParentNode();
        }
        return isAncestor;
    }

    void setOwnerDocument(DocumentImpl ownerDocument) {
        _ownerDocument = ownerDocument;
    }

    // Hook with no checks here. Subclasses can refuse child types by throwing a DOMException. Each
    // insertion calls it on the new child before anything changes, and taking in a fragment calls
    // it on each fragment child.
    protected void checkNodeType(Node node) {
    }

    protected void checkRemoveNodeType(Node node) {
        // Removal runs the same type checks as insertion unless a subclass overrides this.
        checkNodeType(node);
    }

    public final boolean isSupported(String feature, String version) {
        // delegate the implementation
        return DOMImplementationImpl.getInstance().hasFeature(feature, version);
    }

    public void normalize() {
        // Holds the text node that later adjacent text nodes are merged into. Any non-text sibling
        // resets it, so only runs of consecutive text nodes merge.
        TextImpl prevTextNode = null;
        NodeImpl currentNode = _firstChild;

        while (currentNode != null) {
            switch (currentNode.getNodeType()) {
                case Node.TEXT_NODE:
                    if (prevTextNode == null) {
                        prevTextNode = (TextImpl) currentNode;
                        // Advances before a possible removal, because removeChild clears the
                        // removed node's sibling links.
                        currentNode = currentNode._nextSibling;
                        // An empty text node that starts a run is removed. For example, children
                        // "", "a", "b" end as the single node "ab".
                        if (prevTextNode.getLength() == 0) {
                            removeChild(prevTextNode);
                            prevTextNode = null;
                        }
                    }
                    else {
                        prevTextNode.appendData(currentNode.getNodeValue());
                        removeChild(currentNode);
                        // Reads the next node from the surviving text node, because the merged
                        // node's links are gone.
                        currentNode = (NodeImpl) prevTextNode.getNextSibling();
                    }
                    break;

                case Node.PROCESSING_INSTRUCTION_NODE:
                case Node.COMMENT_NODE:
                case Node.DOCUMENT_TYPE_NODE:
                case Node.NOTATION_NODE:
                // These nodes, CDATA sections included, are not merged with text and end a run.
                case Node.CDATA_SECTION_NODE:
                    prevTextNode = null;
                    currentNode = currentNode._nextSibling;
                    break;

                default:
                    prevTextNode = null;
                    // Other nodes, such as elements, are normalized recursively.
                    currentNode.normalize();
                    currentNode = currentNode._nextSibling;
            }
        }
    }

    public final NamedNodeMap getAttributes() {
        return _attributes;
    }

    public Node appendChild(Node newChild) {
        // The type hook runs before the read-only and document checks.
        checkNodeType(newChild);

        if (_readOnly) {
            throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
        }

        // Two kinds of node are accepted. The first is a doctype with no owner, which
        // appendChildInternal then gives this document. The second is any node of this
        // implementation from the same document; for a document node the comparison is against the
        // document itself. Anything else, null included, fails with WRONG_DOCUMENT_ERR.
        if ((newChild != null && newChild.getNodeType() == Node.DOCUMENT_TYPE_NODE
                && newChild.getOwnerDocument() == null) || (
                newChild instanceof NodeImpl
                        && newChild.getOwnerDocument() == getRealOwnerDocument())) {

            // Appending this node or one of its ancestors would make a cycle in the tree.
            if (isAncestor(newChild)) {
                throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
            }

            return appendChildInternal((NodeImpl) newChild);
        }
        else {
            throw DOMExceptionFactory.getDOMException(DOMException.WRONG_DOCUMENT_ERR);
        }
    }

    /**
     * This internal version does not check whether the new child node is
     * "readonly". It also does not dispatch an DOMNodeInserted event or check
     * whether the new child is an ancestor of this node.
     */
    Node appendChildInternal(NodeImpl newChild) {
        NodeImpl newInternal = newChild;

        // Detaching comes first, even when the current parent is this node. A node moved within
        // the same parent therefore ends up last and is counted once.
        if (newInternal.getParentNode() != null) {
            newInternal.getParentNode().removeChild(newInternal);
        }

        // a doctype node becomes owned by this document
        if (newChild.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
            // The cast requires this node to be a DocumentImpl.
            newChild.setOwnerDocument((DocumentImpl) this);
        }

        // A fragment is never linked in itself; its children are moved over instead. An empty
        // fragment adds nothing.
        if (newInternal.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
            if (newInternal.hasChildNodes()) {
                appendDocumentFragment((DocumentFragmentImpl) newInternal);
            }
        }
        else {
            newInternal._parentNode = this;

            if (_lastChild == null) {
                _firstChild = newInternal;
                _lastChild = newInternal;
            }
            else {
                _lastChild._nextSibling = newInternal;
                newInternal._previousSibling = _lastChild;
                _lastChild = newInternal;
            }

            _length++;
        }

        // Marks the owning document changed, even when an empty fragment added nothing.
        nodeChanged();
        return newInternal;

    }

    // The fragment's children keep their own sibling links. Only the two ends are spliced onto
    // this node's chain, and the fragment is left empty.
    private void appendDocumentFragment(NodeImpl fragment) {
        // Runs first, so a refused child leaves both chains unlinked. It also moves the whole
        // count from the fragment to this node.
        verifyAndUpdateParents(fragment);

        if (_lastChild == null) {
            _firstChild = fragment._firstChild;
            _lastChild = fragment._lastChild;
        }
        else {
            _lastChild._nextSibling = fragment._firstChild;
            fragment._firstChild._previousSibling = _lastChild;
            _lastChild = fragment._lastChild;
        }

        // With its count already zero, clearing the ends leaves the fragment a valid empty node
        // that can be filled again.
        fragment._firstChild = null;
        fragment._lastChild = null;
    }

    // The fragment must have at least one child, because the do-while reads the first child
    // unchecked; callers test hasChildNodes. For example, with a 3-child fragment and 2 existing
    // children, the fragment ends with a count of 0 and this node with 5, and all 3 moved children
    // are parented here.
    private void verifyAndUpdateParents(NodeImpl fragment) {
        try {
            NodeImpl tempChild = fragment._firstChild;

            // check the children of the given document fragment
            do {
                checkNodeType(tempChild);

                tempChild._parentNode = this;
                fragment._length--;
                _length++;
            } while ((tempChild = tempChild._nextSibling) != null);
        }
        catch (DOMException e) {
            // Unwind our changes
            NodeImpl tempChild = fragment._firstChild;

            // Only children already reparented are handed back, which restores both counts to
            // their values before the call.
            do {
                if (tempChild._parentNode == this) {
                    tempChild._parentNode = fragment;
                    fragment._length++;
                    _length--;
                }
            } while ((tempChild = tempChild._nextSibling) != null);

            // re-throw the exception
            throw e;
        }
    }

    public Node cloneNode(boolean deep) {
        // Default attributes are kept as they are, and the clone gets this node's owner. For a
        // document node whose owner is null, the clone becomes its own owner.
        return cloneNodeInternal(deep, true, (DocumentImpl) getOwnerDocument());
    }

    NodeImpl cloneNodeInternal(boolean deep, boolean keepDefaultAttributes,
            final DocumentImpl owner) {
        NodeImpl clone = null;

        try {

            // Object.clone copies every field shallowly: child links, count, attributes and the
            // cached prefix and local name. The steps below detach the copy and rebuild what must
            // not be shared.
            clone = (NodeImpl) super.clone();

            // A clone always starts detached, whatever the original's position.
            clone._parentNode = null;
            clone._nextSibling = null;
            clone._previousSibling = null;

            DocumentImpl docOwner = owner;
            // Cloning a document with no owner given makes the clone the owner of its cloned
            // descendants.
            if (docOwner == null && clone.getNodeType() == Node.DOCUMENT_NODE) {
                docOwner = (DocumentImpl) clone;
            }
            // A document node keeps the owner field it copied.
            if (clone.getNodeType() != Node.DOCUMENT_NODE) {
                clone._ownerDocument = docOwner;
            }

            // The copied count stays right for a deep clone, since each child is cloned once. The
            // loop relinks the cloned children in order and sets first and last by matching the
            // original's ends.
            if (deep) {
                NodeImpl child = _firstChild;
                NodeImpl prevChild = null;

                while (child != null) {
                    NodeImpl cloneChild = child.cloneNodeInternal(deep,
                            keepDefaultAttributes, docOwner);
                    cloneChild._parentNode = clone;

                    // set the first child ref
                    if (child == _firstChild) {
                        clone._firstChild = cloneChild;
                    }

                    // set the last child ref
                    if (child == _lastChild) {
                        clone._lastChild = cloneChild;
                    }

                    cloneChild._previousSibling = prevChild;

                    if (prevChild != null) {
                        prevChild._nextSibling = cloneChild;
                    }

                    prevChild = cloneChild;
                    child = child._nextSibling;
                }
            }
            else {
                // A shallow clone has no children, so the copied links and the count are cleared.
                clone._length = 0;
                clone._firstChild = null;
                clone._lastChild = null;
            }

            if (_attributes != null) {

                // Attributes are cloned with the clone as their owner element.
                clone._attributes = _attributes.cloneAttributes(clone, owner,
                        keepDefaultAttributes);

                //The cloned element should have only non-default attributes
                if (!keepDefaultAttributes) {
                    DocumentImpl docImpl = (DocumentImpl) clone.getOwnerDocument();
                    // The default attributes declared for this element name are looked up in the
                    // document and passed to the clone, which is treated as an element here.
                    Attributes attrs = docImpl.getDefaultAttributes(clone.getNodeName());
                    if (attrs != null) {
                        ElementImpl element = (ElementImpl) clone;
                        element.populateAttributes(attrs, docImpl);
                    }
                }
            }
        }
        catch (CloneNotSupportedException e) {
            // On this exception the stack trace is printed and null is returned.
            e.printStackTrace();
        }

        return clone;
    }

    public final NodeList getChildNodes() {
        // Each call wraps this node in a new list that reads the current child chain, so the list
        // sees later changes.
        return new NodeListImpl(this);
    }

    public final Node getFirstChild() {
        return _firstChild;
    }

    public final Node getLastChild() {
        return _lastChild;
    }

    public String getLocalName() {
        // Triggers the lazy split of the node name. The local name stays null for node types other
        // than element and attribute.
        setPrefixAndLocalName();
        return _localName;
    }

    public final String getNamespaceURI() {
        return _namespaceURI;
    }

    public Node getNextSibling() {
        return _nextSibling;
    }

    public final String getNodeName() {
        return _nodeName;
    }

    public final short getNodeType() {
        return _nodeType;
    }

    public final String getNodeValue() {
        return _nodeValue;
    }

    public final Document getOwnerDocument() {
        return _ownerDocument;
    }

    private final Document getRealOwnerDocument() {
        // A document counts as its own owner for the same-document checks; other nodes use their
        // owner field.
        return (_nodeType == Node.DOCUMENT_NODE ? (Document) this : _ownerDocument);
    }

    public Node getParentNode() {
        return _parentNode;
    }

    public String getPrefix() {
        // The prefix stays null when the name has no colon.
        setPrefixAndLocalName();
        return _prefix;
    }

    public Node getPreviousSibling() {
        return _previousSibling;
    }

    public final boolean hasAttributes() {
        return (_attributes != null && _attributes.getLength() > 0);
    }

    public final boolean hasChildNodes() {
        return _length > 0;
    }

    public Node insertBefore(Node newChild, Node refChild) {
        checkNodeType(newChild);

        if (_readOnly) {
            throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
        }

        // Unlike appendChild, this check does not accept a doctype with no owner.
        if (newChild instanceof NodeImpl
                && newChild.getOwnerDocument() == getRealOwnerDocument()) {
            if (isAncestor(newChild)) {
                throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
            }
            // A null reference child means append; any other reference child must be a child of
            // this node.
            if (refChild != null && refChild.getParentNode() != this) {
                throw DOMExceptionFactory.getDOMException(DOMException.NOT_FOUND_ERR);
            }

            return insertBeforeInternal((NodeImpl) newChild, (NodeImpl) refChild);
        }
        else {
            throw DOMExceptionFactory.getDOMException(DOMException.WRONG_DOCUMENT_ERR);
        }
    }

    /**
     * This internal version does not check whether the new child node is
     * "read-only". It also does not dispatch an DOMNodeInserted event or check
     * whether the new child is an ancestor of this node.
     */
    final Node insertBeforeInternal(NodeImpl newChild, NodeImpl refChild) {

        if (refChild == null) {
            appendChildInternal(newChild);
        }
        else {
            // Detaching comes first. If newChild was refChild's previous sibling, that removal
            // updates refChild's links before they are read below.
            if (newChild.getParentNode() != null) {
                newChild.getParentNode().removeChild(newChild);
            }

            if (newChild.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
                newChild.setOwnerDocument((DocumentImpl) this);
            }

            if (newChild.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
                if (newChild.hasChildNodes()) {
                    // Checks each child's type and moves the count and parent links before any
                    // sibling link changes.
                    verifyAndUpdateParents(newChild);

                    // Splices the fragment's chain between refChild's previous sibling and
                    // refChild. The last child never changes, because refChild stays after the
                    // inserted nodes.
                    if (refChild._previousSibling != null) {
                        refChild._previousSibling._nextSibling = newChild._firstChild;
                    }
                    newChild._firstChild._previousSibling = refChild._previousSibling;
                    newChild._lastChild._nextSibling = refChild;
                    refChild._previousSibling = newChild._lastChild;

                    if (_firstChild == refChild) {
                        _firstChild = newChild._firstChild;
                    }
                    // The fragment gives up its children, as in appendDocumentFragment.
                    newChild._firstChild = null;
                    newChild._lastChild = null;
                }
            }
            else {
                newChild._parentNode = this;
                if (refChild._previousSibling != null) {
                    refChild._previousSibling._nextSibling = newChild;
                }
                newChild._previousSibling = refChild._previousSibling;
                newChild._nextSibling = refChild;
                refChild._previousSibling = newChild;

                // Inserting before the first child makes the new node first.
                if (_firstChild == refChild) {
                    _firstChild = newChild;
                }
                _length++;
            }
        }

        nodeChanged();
        return newChild;
    }

    public Node removeChild(Node oldChild) {

        // The type hook runs before the read-only and membership checks.
        checkRemoveNodeType(oldChild);

        if (_readOnly) {
            throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
        }

        if (oldChild == null || oldChild.getParentNode() != this) {
            throw DOMExceptionFactory.getDOMException(DOMException.NOT_FOUND_ERR);
        }

        NodeImpl node = (NodeImpl) oldChild;

        // Unlinks the node by joining its neighbours. First and last child move when the node was
        // at an end; removing the only child sets both to null.
        if (node._previousSibling != null) {
            node._previousSibling._nextSibling = node._nextSibling;
        }
        if (node._nextSibling != null) {
            node._nextSibling._previousSibling = node._previousSibling;
        }

        if (_firstChild == node) {
            _firstChild = node._nextSibling;
        }
        if (_lastChild == node) {
            _lastChild = node._previousSibling;
        }

        // The removed node keeps no links, so it can be inserted elsewhere cleanly.
        node._parentNode = null;
        node._nextSibling = null;
        node._previousSibling = null;

        _length--;

        nodeChanged();
        return oldChild;
    }

    public Node replaceChild(Node newChild, Node oldChild) {
        checkNodeType(newChild);

        if (_readOnly) {
            throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
        }

        if (newChild instanceof NodeImpl
                && newChild.getOwnerDocument() == getRealOwnerDocument()) {

            if (isAncestor(newChild)) {
                throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
            }

            // Checked after ancestry: oldChild must be a child of this node.
            if (oldChild == null || oldChild.getParentNode() != this) {
                throw DOMExceptionFactory.getDOMException(DOMException.NOT_FOUND_ERR);
            }

            return replaceChildInternal((NodeImpl) newChild, (NodeImpl) oldChild);
        }
        else {
            throw DOMExceptionFactory.getDOMException(DOMException.WRONG_DOCUMENT_ERR);
        }
    }

    /**
     * This internal version does not check whether the new child node is
     * readonly. It also does not dispatch an DOMNodeInserted/Removed events or
     * check whether the new child is an ancestor of this node.
     */
    final Node replaceChildInternal(NodeImpl newChild, NodeImpl oldChild) {

        // Detaching comes first. If newChild was a neighbour of oldChild, that removal updates
        // oldChild's links before they are copied below.
        if (newChild.getParentNode() != null) {
            newChild.getParentNode().removeChild(newChild);
        }

        if (newChild.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
            newChild.setOwnerDocument((DocumentImpl) this);
        }

        if (newChild.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
            if (newChild.hasChildNodes()) {
                verifyAndUpdateParents(newChild);

                // verifyAndUpdateParents added the fragment's count, and one is taken back for
                // oldChild. For example, 3 children and a 2-child fragment give 3 + 2 - 1 = 4.
                _length--;
                if (_lastChild == oldChild) {
                    _lastChild = newChild._lastChild;
                }
                if (_firstChild == oldChild) {
                    _firstChild = newChild._firstChild;
                }
                newChild._firstChild._previousSibling = oldChild._previousSibling;
                newChild._lastChild._nextSibling = oldChild._nextSibling;
                if (oldChild._previousSibling != null) {
                    oldChild._previousSibling._nextSibling = newChild._firstChild;
                }
                if (oldChild._nextSibling != null) {
                    oldChild._nextSibling._previousSibling = newChild._lastChild;
                }
                // The fragment gives up its children, as in appendDocumentFragment.
                newChild._firstChild = null;
                newChild._lastChild = null;
            }
            else {
                // An empty fragment only removes oldChild.
                removeChild(oldChild);
            }
        }
        else {
            // A single node takes oldChild's place, so the count is unchanged.
            newChild._parentNode = this;
            if (_lastChild == oldChild) {
                _lastChild = newChild;
            }
            if (_firstChild == oldChild) {
                _firstChild = newChild;
            }
            newChild._previousSibling = oldChild._previousSibling;
            newChild._nextSibling = oldChild._nextSibling;
            if (oldChild._previousSibling != null) {
                oldChild._previousSibling._nextSibling = newChild;
            }
            if (oldChild._nextSibling != null) {
                oldChild._nextSibling._previousSibling = newChild;
            }
        }

        // oldChild leaves fully detached, as after removeChild.
        oldChild._previousSibling = null;
        oldChild._nextSibling = null;
        oldChild._parentNode = null;

        nodeChanged();
        return oldChild;
    }

    public void setNodeValue(String value) {
        // Only the read-only flag is checked; the value is stored for any node type.
        if (_readOnly) {
            throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
        }
        _nodeValue = value;
    }

    // Rebuilds the qualified name from the new prefix, or the local name alone for a null prefix,
    // and validates it against the current namespace before committing. Attributes named xmlns are
    // refused with error 14.
    public final void setPrefix(String prefix) {
        if (_readOnly) {
            throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
        }

        // Attributes with the name "xmlns" must not be allowed to
        // change the prefix
        if (_nodeName.equals(XMLNS)) {
            throw DOMExceptionFactory.getDOMException(DOMException.NAMESPACE_ERR);
        }

        // getLocalName runs before _nodeName changes, so the cached local name comes from the old
        // name and still holds afterwards. For example, setPrefix("b") on "a:item" yields
        // "b:item".
        String newQualifiedName = prefix == null ? getLocalName() : prefix + NS_DELIMITER + getLocalName();

        // Validation runs before any field changes, so a refused prefix leaves the node as it was.
        checkNamespace(_namespaceURI, newQualifiedName);

        _nodeName = newQualifiedName;
        _prefix = prefix;
    }

    // Splits at the first colon, and only once. "svg:rect" gives prefix "svg" and local name
    // "rect"; "rect" gives local name "rect" and no prefix. Other node types keep both values
    // null.
    private final void setPrefixAndLocalName() {

        if (!_nsExtracted) {

            if (_nodeType == Node.ATTRIBUTE_NODE || _nodeType == Node.ELEMENT_NODE) {
                int colonIndex = _nodeName.indexOf(NS_DELIMITER);

                if (colonIndex >= 0) {
                    _prefix = _nodeName.substring(0, colonIndex);
                    _localName = _nodeName.substring(colonIndex + 1);
                }
                else {
                    _localName = _nodeName;
                }
            }

            _nsExtracted = true;
        }
    }

    public final String toString() {

        // Gives the node name, for example "#text" for a text node.
        return _nodeName;

    }

    // Each structural change reaches the owning document through this method; a document node
    // marks itself. Other nodes need a non-null owner at this point.
    private void nodeChanged() {
        if (_nodeType == Node.DOCUMENT_NODE) {
            ((DocumentImpl) this).markChanged();
        }
        else {
            _ownerDocument.markChanged();
        }
    }

    // Checks run in this order: the name's characters; then, for prefixed names, a namespace URI
    // and a valid qualified name, followed by the reserved xml and xmlns prefixes. An unprefixed
    // name may be xmlns only with the xmlns namespace. For example, "xml:lang" with any other
    // namespace fails with NAMESPACE_ERR.
    protected final void checkNamespace(final String namespaceURI,
            final String qualifiedName) {

        // do we have a valid name?
        if (!XmlNames.isName(qualifiedName)) {
            throw DOMExceptionFactory.getDOMException(DOMException.INVALID_CHARACTER_ERR);
        }

        // does the qname contain a colon?
        final boolean containsColon = qualifiedName == null ||
                qualifiedName.indexOf(NS_DELIMITER) != -1;

        // qualified name with a prefix
        if (containsColon) {
            // A namespace URI must be specified.
            if (namespaceURI == null || !XmlNames.isQualifiedName(qualifiedName)) {
                throw DOMExceptionFactory.getDOMException(DOMException.NAMESPACE_ERR);
            }

            // The prefix "xml" can be bound only to
            // url "http://www.w3.org/XML/1998/namespace"
            if (qualifiedName.startsWith(XML_PREFIX) &&
                    !XML_NAMESPACE.equals(namespaceURI)) {
                throw DOMExceptionFactory.getDOMException(DOMException.NAMESPACE_ERR);
            }

            // The prefix "xmlns" can be bound only to
            // url "http://www.w3.org/2000/xmlns/"
            if (qualifiedName.startsWith(XMLNS_PREFIX) &&
                    !XMLNS_NAMESPACE.equals(namespaceURI)) {
                throw DOMExceptionFactory.getDOMException(DOMException.NAMESPACE_ERR);
            }
        }

        // qualified name without a prefix
        else {
            // the name "xmlns" can be bound only to
            // url "http://www.w3.org/2000/xmlns/"
            if (XMLNS.equals(qualifiedName) &&
                    !XMLNS_NAMESPACE.equals(namespaceURI)) {
                throw DOMExceptionFactory.getDOMException(DOMException.NAMESPACE_ERR);
            }
        }
    }

    // Joins the neighbours around this node. It leaves this node's own links, its parent's first
    // and last child and the count as they are, and the caller must update those.
    final void removeSiblings() {
        if (_nextSibling != null) {
            _nextSibling._previousSibling = _previousSibling;
        }
        if (_previousSibling != null) {
            _previousSibling._nextSibling = _nextSibling;
        }
    }

    final void insertSiblingBefore(NodeImpl prev) {
        // Links only prev forward to this node and this node back to prev. prev's previous sibling
        // and this node's next sibling stay as they were.
        prev._nextSibling = this;
        _previousSibling = prev;
    }

    NodeImpl getNext() {
        return _nextSibling;
    }

    NodeImpl getPrev() {
        return _previousSibling;
    }

    boolean isReadOnly() {
        return _readOnly;
    }

    void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    protected void setNamespaceURI(String namespaceURI) {
        _namespaceURI = namespaceURI;
    }

    // DOM Level 3 methods.

    public String getBaseURI() {
        // The owning document's URI serves as the base for every node; the result is null when
        // there is no owning document.
        Document document = getRealOwnerDocument();
        return document == null ? null : document.getDocumentURI();
    }

    public short compareDocumentPosition(Node other) {
        // This and the other Level 3 operations not implemented here throw NOT_SUPPORTED_ERR.
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    // Elements and their kind give the text of their children, comments and processing
    // instructions left out; nodes that hold text give their value; the rest have none.
    public String getTextContent() {
        switch (_nodeType) {
            case Node.ELEMENT_NODE:
            case Node.ENTITY_NODE:
            case Node.ENTITY_REFERENCE_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                StringBuilder sb = new StringBuilder();
                for (NodeImpl child = _firstChild; child != null; child = child._nextSibling) {
                    if (child._nodeType != Node.COMMENT_NODE && child._nodeType != Node.PROCESSING_INSTRUCTION_NODE) {
                        // Recurses, so text in nested elements joins in document order. For
                        // example, <a>x<b>y</b><!--c-->z</a> gives "xyz".
                        sb.append(child.getTextContent());
                    }
                }
                return sb.toString();
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_TYPE_NODE:
            case Node.NOTATION_NODE:
                return null;
            default:
                return getNodeValue();
        }
    }

    // Replaces the children by one text node, or sets the value of a node that holds text.
    public void setTextContent(String textContent) {
        switch (_nodeType) {
            case Node.ELEMENT_NODE:
            case Node.ENTITY_NODE:
            case Node.ENTITY_REFERENCE_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                while (_firstChild != null) {
                    // Removal goes through removeChild, so a read-only node refuses it.
                    removeChild(_firstChild);
                }
                // Null or empty text leaves the node with no children.
                if (textContent != null && textContent.length() > 0) {
                    // The new text node takes this node's owner, so it passes appendChild's
                    // same-document check.
                    appendChild(new TextImpl(textContent, _ownerDocument));
                }
                break;
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_TYPE_NODE:
            case Node.NOTATION_NODE:
                // Setting text has no effect on a document, doctype or notation.
                break;
            default:
                setNodeValue(textContent);
        }
    }

    public boolean isSameNode(Node other) {
        return this == other;
    }

    public String lookupPrefix(String namespaceURI) {
        if (namespaceURI == null) {
            return null;
        }
        // Walks from the node's element up through element ancestors and stops at the first
        // non-element, such as the document. At each element, its own namespace and prefix are
        // checked before its xmlns: declarations. For example, xmlns:a="urn:x" on an ancestor
        // yields "a" for "urn:x".
        for (Node e = namespaceElement(); e != null && e.getNodeType() == Node.ELEMENT_NODE; e = e.getParentNode()) {
            if (namespaceURI.equals(e.getNamespaceURI()) && e.getPrefix() != null) {
                return e.getPrefix();
            }
            NamedNodeMap attributes = e.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attr = attributes.item(i);
                // A default declaration named plain xmlns never matches, so no prefix comes from
                // it.
                if (attr.getNodeName().startsWith(XMLNS_PREFIX) && namespaceURI.equals(attr.getNodeValue())) {
                    return attr.getNodeName().substring(XMLNS_PREFIX.length());
                }
            }
        }
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        // Also true when both values are null, that is, when no default namespace is in scope and
        // null is asked for.
        return Objects.equals(namespaceURI, lookupNamespaceURI(null));
    }

    // Looks for the prefix on the element the node belongs to and its ancestors: the element's
    // own name first, then its xmlns attributes. An empty declaration undeclares.
    public String lookupNamespaceURI(String prefix) {
        for (Node e = namespaceElement(); e != null && e.getNodeType() == Node.ELEMENT_NODE; e = e.getParentNode()) {
            // An element matches by its own name only when it has a namespace. With a null prefix,
            // that means an unprefixed element in a namespace.
            if (e.getNamespaceURI() != null && Objects.equals(prefix, e.getPrefix())) {
                return e.getNamespaceURI();
            }
            // A null prefix looks for the default declaration xmlns and any other prefix for
            // xmlns:prefix; prefix "p" reads the attribute "xmlns:p".
            Node attr = e.getAttributes().getNamedItem(prefix == null ? XMLNS : XMLNS_PREFIX + prefix);
            if (attr != null) {
                return attr.getNodeValue().length() == 0 ? null : attr.getNodeValue();
            }
        }
        return null;
    }

    // The element whose namespace declarations apply to this node, or null.
    private Node namespaceElement() {
        switch (_nodeType) {
            case Node.DOCUMENT_NODE:
                return ((Document) this).getDocumentElement();
            case Node.ATTRIBUTE_NODE:
                return ((AttrImpl) this).getOwnerElement();
            case Node.ELEMENT_NODE:
                return this;
            case Node.DOCUMENT_TYPE_NODE:
            case Node.ENTITY_NODE:
            case Node.NOTATION_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                return null;
            default:
                // Text, comments, processing instructions, CDATA and entity references, among
                // others, use their parent. That parent may be a non-element, which ends the
                // callers' loops.
                return _parentNode;
        }
    }

    // Equal nodes have the same type, names, value, attributes and children; doctypes also the
    // same identifiers and internal subset.
    public boolean isEqualNode(Node other) {
        if (other == this) {
            return true;
        }
        // Type, names, namespace and value are compared first. getLocalName and getPrefix run the
        // lazy split on both sides.
        if (other == null || other.getNodeType() != _nodeType
                || !Objects.equals(getNodeName(), other.getNodeName())
                || !Objects.equals(getLocalName(), other.getLocalName())
                || !Objects.equals(getNamespaceURI(), other.getNamespaceURI())
                || !Objects.equals(getPrefix(), other.getPrefix())
                || !Objects.equals(getNodeValue(), other.getNodeValue())) {
            return false;
        }
        if (_nodeType == Node.DOCUMENT_TYPE_NODE) {
            DocumentType a = (DocumentType) this;
            DocumentType b = (DocumentType) other;
            if (!Objects.equals(a.getPublicId(), b.getPublicId()) || !Objects.equals(a.getSystemId(), b.getSystemId())
                    || !Objects.equals(a.getInternalSubset(), b.getInternalSubset())) {
                return false;
            }
        }
        NamedNodeMap otherAttributes = other.getAttributes();
        if (_attributes != null || otherAttributes != null) {
            if (_attributes == null || otherAttributes == null || _attributes.getLength() != otherAttributes.getLength()) {
                return false;
            }
            for (int i = 0; i < _attributes.getLength(); i++) {
                Node attr = _attributes.item(i);
                // Attributes match by namespace and local name, or by node name when they have no
                // local name, so attribute order does not matter.
                Node match = attr.getLocalName() == null ? otherAttributes.getNamedItem(attr.getNodeName())
                        : otherAttributes.getNamedItemNS(attr.getNamespaceURI(), attr.getLocalName());
                if (!attr.isEqualNode(match)) {
                    return false;
                }
            }
        }
        Node otherChild = other.getFirstChild();
        for (NodeImpl child = _firstChild; child != null; child = child._nextSibling) {
            // When other has fewer children, otherChild becomes null, and isEqualNode(null)
            // returns false before getNextSibling is reached.
            if (!child.isEqualNode(otherChild)) {
                return false;
            }
            otherChild = otherChild.getNextSibling();
        }
        // Also fails when other has more children.
        return otherChild == null;
    }

    public Object getFeature(String feature, String version) {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    public Object getUserData(String key) {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }
}
