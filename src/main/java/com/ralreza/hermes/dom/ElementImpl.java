/*
 * Represents an element and its attribute map. The constructor copies the parser's attributes,
 * then adds the doctype's defaults for its name as unspecified, so parsed values take precedence.
 * Namespace awareness, fixed at construction, decides whether the element and its attributes carry
 * namespace URIs and local names. Attribute setters and removers first require the element to be
 * writable, then go to the NamedNodeMapImpl. getAttribute returns AttrImpl.DEFAULT_VALUE when a
 * name is absent.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.xml.sax.Attributes;

/**
 * DOM element. Its attributes come from the parser's list, then from the defaults of the doctype
 * (Piccolo puts the defaults in its list, so parsed ones count as specified). Built without
 * namespace awareness it has no namespace URI and no local name.
 */
class ElementImpl
        extends NodeImpl
        implements Element {

    private final boolean _isNamespaceAware;

    ElementImpl(String namespaceURI, String qName, boolean isNamespaceAware, Attributes attributes,
            DocumentImpl ownerDocument) {
        // Without namespace awareness the namespace URI becomes null even when one is given.
        super(Node.ELEMENT_NODE, qName, null, isNamespaceAware ? namespaceURI : null, ownerDocument);
        _isNamespaceAware = isNamespaceAware;
        _attributes = new NamedNodeMapImpl(Node.ATTRIBUTE_NODE, this, false);

        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String qualifiedName = attributes.getQName(i);
                String uri = attributes.getURI(i);
                // Namespace declarations, named XMLNS or prefixed with XMLNS_PREFIX, always get
                // XMLNS_NAMESPACE as their URI, whatever the parser reported.
                if (qualifiedName.equals(XMLNS) || qualifiedName.startsWith(XMLNS_PREFIX)) {
                    uri = XMLNS_NAMESPACE;
                }
                // Under namespace awareness an empty URI becomes null, so unprefixed attributes
                // have no namespace; without awareness every attribute has null.
                _attributes.setNamedItemInternalNoChecks(new AttrImpl(isNamespaceAware && uri.length() > 0 ? uri : null,
                        qualifiedName, attributes.getValue(i), attributes.getType(i), isNamespaceAware, ownerDocument));
            }
        }

        // Defaults are added after the parsed list, so for a doctype default a="x" and a parsed
        // a="y" the element keeps y, as specified.
        Attributes defaults = ownerDocument.getDefaultAttributes(qName);
        if (defaults != null) {
            populateAttributes(defaults, ownerDocument);
        }
    }

    /**
     * Adds, as unspecified, each default of the list that the element does not have.
     */
    void populateAttributes(Attributes attributes, DocumentImpl ownerDocument) {
        for (int i = 0; i < attributes.getLength(); i++) {
            // Looked up by qualified name, so a default is skipped whenever any attribute of that
            // name exists.
            if (_attributes.getNamedItem(attributes.getQName(i)) == null) {
                AttrImpl attr = new AttrImpl(null, attributes.getQName(i), attributes.getValue(i), attributes.getType(i),
                        _isNamespaceAware, ownerDocument);
                attr.setSpecified(false);
                _attributes.setNamedItemInternalNoChecks(attr);
            }
        }
    }

    public String getLocalName() {
        // Hides the node's local name when the element is not namespace aware, matching DOM Level
        // 1 nodes.
        return _isNamespaceAware ? super.getLocalName() : null;
    }

    /**
     * An element holds no document, doctype, attribute, entity or notation.
     */
    protected void checkNodeType(Node node) {
        // Null passes the check, and elements, text, comments, CDATA, processing instructions,
        // entity references and fragments are accepted.
        if (node != null) {
            switch (node.getNodeType()) {
                case Node.DOCUMENT_NODE:
                case Node.DOCUMENT_TYPE_NODE:
                case Node.ATTRIBUTE_NODE:
                case Node.ENTITY_NODE:
                case Node.NOTATION_NODE:
                    throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
                default:
                    break;
            }
        }
    }

    private void checkWritable() {
        if (isReadOnly()) {
            throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
        }
    }

    public String getTagName() {
        return getNodeName();
    }

    public String getAttribute(String name) {
        Node attr = _attributes.getNamedItem(name);
        return attr == null ? AttrImpl.DEFAULT_VALUE : attr.getNodeValue();
    }

    public void setAttribute(String name, String value) throws DOMException {
        checkWritable();
        Attr attr = getAttributeNode(name);
        if (attr == null) {
            // New attributes are created through the owner document, so an invalid name raises
            // INVALID_CHARACTER_ERR before the map changes.
            attr = getOwnerDocument().createAttribute(name);
            _attributes.setNamedItem(attr);
        }
        attr.setValue(value);
    }

    public void removeAttribute(String name) throws DOMException {
        checkWritable();
        // Guarded so that removing an absent attribute does nothing; DOM's removeNamedItem raises
        // NOT_FOUND_ERR for a missing name.
        if (_attributes.getNamedItem(name) != null) {
            _attributes.removeNamedItem(name);
        }
    }

    public Attr getAttributeNode(String name) {
        return (Attr) _attributes.getNamedItem(name);
    }

    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        checkWritable();
        return (Attr) _attributes.setNamedItem(newAttr);
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        checkWritable();
        // Checks ownership rather than name, so null or an attribute of another element raises
        // NOT_FOUND_ERR.
        if (oldAttr == null || oldAttr.getOwnerElement() != this) {
            throw DOMExceptionFactory.getDOMException(DOMException.NOT_FOUND_ERR);
        }
        return (Attr) _attributes.removeNamedItemInternal((NodeImpl) oldAttr);
    }

    public NodeList getElementsByTagName(String name) {
        return new MatchedNodeListImpl(this, new NodeTagMatcher(name));
    }

    public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
        Node attr = _attributes.getNamedItemNS(namespaceURI, localName);
        return attr == null ? AttrImpl.DEFAULT_VALUE : attr.getNodeValue();
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
        checkWritable();
        // The local name is the part after the first colon, or else the whole name: "p:a" gives
        // "a", and for "a" the index is -1 + 1 = 0, which also gives "a".
        Attr attr = getAttributeNodeNS(namespaceURI, qualifiedName.substring(qualifiedName.indexOf(':') + 1));
        if (attr == null) {
            // A new attribute is created only when none matches, so an existing node, along with
            // its prefix, is kept when the namespace and local name match.
            attr = getOwnerDocument().createAttributeNS(namespaceURI, qualifiedName);
            _attributes.setNamedItemNS(attr);
        }
        attr.setValue(value);
    }

    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
        checkWritable();
        if (_attributes.getNamedItemNS(namespaceURI, localName) != null) {
            _attributes.removeNamedItemNS(namespaceURI, localName);
        }
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
        return (Attr) _attributes.getNamedItemNS(namespaceURI, localName);
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        checkWritable();
        return (Attr) _attributes.setNamedItemNS(newAttr);
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
        return new MatchedNodeListImpl(this, new NodeTagNSMatcher(namespaceURI, localName));
    }

    public boolean hasAttribute(String name) {
        return _attributes.getNamedItem(name) != null;
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
        return _attributes.getNamedItemNS(namespaceURI, localName) != null;
    }

    // DOM Level 3.

    public TypeInfo getSchemaTypeInfo() {
        // The DOM Level 3 type and ID methods below all raise NOT_SUPPORTED_ERR.
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    public void setIdAttribute(String name, boolean isId) throws DOMException {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }
}
