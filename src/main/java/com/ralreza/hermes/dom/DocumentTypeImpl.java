/*
 * Holds a doctype's entity and notation maps and, per element name, the attribute defaults that
 * new elements copy. The builder fills it through the package-private add methods while it is
 * writable, then setReadOnly() seals the node and both maps together. Doctypes made through
 * DOMImplementationImpl start read-only. Defaults are kept as SAX attribute lists keyed by element
 * name.
 */
package com.ralreza.hermes.dom;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * DOM doctype: the entities, notations and attribute defaults of the DTD and its internal subset.
 * The builder makes it read-only once the DTD ends.
 */
class DocumentTypeImpl
        extends NodeImpl
        implements DocumentType {

    private final String _publicId;
    private final String _systemId;
    private String _internalSubset;
    private final NamedNodeMapImpl _entities;
    private final NamedNodeMapImpl _notations;
    private final Map<String, AttributesImpl> _defaultAttributes = new HashMap<String, AttributesImpl>();

    DocumentTypeImpl(String name, String publicId, String systemId, boolean readOnly) {
        // No owner document is passed, so a new doctype counts as unowned when
        // DOMImplementationImpl.createDocument checks it.
        super(Node.DOCUMENT_TYPE_NODE, name, null, null);
        _publicId = publicId;
        _systemId = systemId;
        // Both maps take the same read-only flag as the node, so a read-only doctype starts with
        // sealed maps.
        _entities = new NamedNodeMapImpl(Node.ENTITY_NODE, this, readOnly);
        _notations = new NamedNodeMapImpl(Node.NOTATION_NODE, this, readOnly);
        setReadOnly(readOnly);
    }

    /**
     * Makes the doctype and its maps read-only.
     */
    void setReadOnly() {
        setReadOnly(true);
        _entities.setReadOnly(true);
        _notations.setReadOnly(true);
    }

    void setInternalSubset(String internalSubset) {
        _internalSubset = internalSubset;
    }

    /**
     * Records a declared attribute default; the first declaration of an attribute wins.
     */
    void addDefaultAttribute(String elementName, String attributeName, String type, String value) {
        // Example: declaring a="x" and then a="y" for element e keeps only x, since the second
        // call finds index 0 and adds nothing. The list is created on the element's first
        // declaration.
        AttributesImpl defaults = _defaultAttributes.computeIfAbsent(elementName, n -> new AttributesImpl());
        if (defaults.getIndex(attributeName) < 0) {
            defaults.addAttribute("", attributeName, attributeName, type, value);
        }
    }

    /**
     * @return the attribute defaults of the element, or null
     */
    Attributes getDefaultAttributes(String elementName) {
        // Null for an element with no declarations, which ElementImpl and DocumentImpl treat as
        // having no defaults.
        return _defaultAttributes.get(elementName);
    }

    void addEntity(String name, String value, DocumentImpl owner) {
        addEntity(name, null, null, null, owner);
    }

    void addEntity(String name, String publicId, String systemId, String notationName, DocumentImpl owner) {
        _entities.setNamedItemInternalNoChecks(new EntityImpl(name, publicId, systemId, notationName, owner));
    }

    void addNotation(String name, String publicId, String systemId, DocumentImpl owner) {
        _notations.setNamedItemInternalNoChecks(new NotationImpl(name, publicId, systemId, owner));
    }

    public String getName() {
        return getNodeName();
    }

    public NamedNodeMap getEntities() {
        return _entities;
    }

    public NamedNodeMap getNotations() {
        return _notations;
    }

    public String getPublicId() {
        return _publicId;
    }

    public String getSystemId() {
        return _systemId;
    }

    public String getInternalSubset() {
        return _internalSubset;
    }
}
