/*
 * Supplies one shared DOM implementation that answers feature queries for XML and Core at levels 1
 * and 2. It builds standalone doctypes and documents after checking names and ownership. Documents
 * come from DocumentImpl, whose own child checks apply as nodes are appended.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * The hermes DOM implementation: XML Core, levels 1 and 2.
 */
public final class DOMImplementationImpl
        implements DOMImplementation {

    private static final DOMImplementationImpl INSTANCE = new DOMImplementationImpl();

    private DOMImplementationImpl() {
    }

    public static DOMImplementationImpl getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String feature, String version) {
        // Feature names match in any case, versions exactly: hasFeature("core", "2.0") and ("XML",
        // null) give true, but ("XML", "3.0") gives false.
        return ("XML".equalsIgnoreCase(feature) || "Core".equalsIgnoreCase(feature))
                && (version == null || version.length() == 0 || "1.0".equals(version) || "2.0".equals(version));
    }

    public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws DOMException {
        // Character validity is checked before the qualified form, so a name failing both checks
        // yields INVALID_CHARACTER_ERR.
        if (!XmlNames.isName(qualifiedName)) {
            throw DOMExceptionFactory.getDOMException(DOMException.INVALID_CHARACTER_ERR);
        }
        if (!XmlNames.isQualifiedName(qualifiedName)) {
            throw DOMExceptionFactory.getDOMException(DOMException.NAMESPACE_ERR);
        }
        // Constructed with no owner document, which lets createDocument accept it, and read-only
        // from the start.
        return new DocumentTypeImpl(qualifiedName, publicId, systemId, true);
    }

    /**
     * Creates a document with the doctype, which must not belong to a document yet, and a document
     * element when a name is given.
     */
    public Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws DOMException {
        if (doctype != null && doctype.getOwnerDocument() != null) {
            throw DOMExceptionFactory.getDOMException(DOMException.WRONG_DOCUMENT_ERR);
        }
        DocumentImpl document = new DocumentImpl();
        if (doctype != null) {
            // The doctype goes in before the element, so the element created next can take its
            // attribute defaults.
            document.appendChild(doctype);
        }
        if (qualifiedName != null) {
            document.appendChild(document.createElementNS(namespaceURI, qualifiedName));
        }
        return document;
    }

    public Object getFeature(String feature, String version) {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }
}
