package com.ralreza.hermes.dom;

import org.w3c.dom.Entity;
import org.w3c.dom.Node;

/**
 * DOM entity, held by the doctype's entity map. It is read-only; the builder fills it with the
 * content of its first reference.
 */
class EntityImpl
        extends NodeImpl
        implements Entity {

    private final String _publicId;
    private final String _systemId;
    private final String _notationName;

    EntityImpl(String name, String publicId, String systemId, String notationName, DocumentImpl ownerDocument) {
        // Entities carry no node value, so null is passed here.
        super(Node.ENTITY_NODE, name, null, ownerDocument);
        _publicId = publicId;
        _systemId = systemId;
        _notationName = notationName;
        setReadOnly(true);
    }

    public String getPublicId() {
        return _publicId;
    }

    public String getSystemId() {
        return _systemId;
    }

    public String getNotationName() {
        return _notationName;
    }

    /**
     * No encoding or version is recorded for an entity, so these three always return null.
     */
    public String getInputEncoding() {
        return null;
    }

    public String getXmlEncoding() {
        return null;
    }

    public String getXmlVersion() {
        return null;
    }
}
