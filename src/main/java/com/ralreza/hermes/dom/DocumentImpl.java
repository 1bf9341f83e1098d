/*
 * Acts as the root of a tree and the factory of its nodes: each create method checks the name or
 * namespace, then builds a node owned by this document. checkNodeType limits the children to one
 * element, one doctype, comments, processing instructions and fragments. The doctype and the
 * document element are found by scanning the children in order. Elements read their attribute
 * defaults from the doctype through getDefaultAttributes, and a change counter lets element lists
 * notice edits. importNode rebuilds foreign nodes through the create methods, recursing for deep
 * copies.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;

/**
 * DOM document: the factory of its nodes. It holds at most one document element and one doctype,
 * whose attribute defaults its elements take.
 */
public class DocumentImpl
        extends NodeImpl
        implements Document {

    private static final String DEFAULT_VERSION = "1.0";

    /**
     * Starts at DEFAULT_VERSION; setVersion restores it when given null.
     */
    private String _version = DEFAULT_VERSION;
    private String _encoding;
    private String _documentURI;
    private boolean _standalone;
    private boolean _strictErrorChecking = true;

    // Counts the changes to the tree, so element lists know when to look again.
    private int _changes;

    public DocumentImpl() {
        super(Node.DOCUMENT_NODE, "#document", null, null);
    }

    void markChanged() {
        _changes++;
    }

    int getChanges() {
        return _changes;
    }

    /**
     * A document holds one element and one doctype at most, and no text.
     */
    protected void checkNodeType(Node node) {
        // Example: appending a second element raises HIERARCHY_REQUEST_ERR, and so does any text
        // node.
        if (node != null) {
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (getDocumentElement() != null) {
                        throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
                    }
                    break;
                case Node.DOCUMENT_TYPE_NODE:
                    if (getDoctype() != null) {
                        throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
                    }
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                case Node.COMMENT_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                    break;
                default:
                    throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
            }
        }
    }

    /**
     * Left empty, so any child may be removed from a document, including its element or doctype.
     */
    protected void checkRemoveNodeType(Node node) {
    }

    /**
     * @return the attribute defaults the doctype declares for the element, or null
     */
    Attributes getDefaultAttributes(String elementName) {
        DocumentTypeImpl doctype = (DocumentTypeImpl) getDoctype();
        // Without a doctype there are no defaults, and every element is built with only its parsed
        // attributes.
        return doctype == null ? null : doctype.getDefaultAttributes(elementName);
    }

    /**
     * @return a new unspecified attribute holding the declared default, or null
     */
    AttrImpl getDefaultAttribute(String elementName, String attributeName) {
        Attributes defaults = getDefaultAttributes(elementName);
        // -1 stands both for no defaults and for no declaration of that attribute, so either way
        // null is returned.
        int i = defaults == null ? -1 : defaults.getIndex(attributeName);
        if (i < 0) {
            return null;
        }
        // Built without namespace awareness or a URI, taking the declared value and type. It is
        // then marked unspecified so that it reads as a default, not a parsed value.
        AttrImpl attr = new AttrImpl(null, attributeName, defaults.getValue(i), defaults.getType(i), false, this);
        attr.setSpecified(false);
        return attr;
    }

    public void setVersion(String version) {
        _version = version == null ? DEFAULT_VERSION : version;
    }

    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    public DocumentType getDoctype() {
        // Returns the first doctype child in document order, or null; checkNodeType keeps a
        // document from holding two.
        return (DocumentType) firstChild(Node.DOCUMENT_TYPE_NODE);
    }

    public DOMImplementation getImplementation() {
        return DOMImplementationImpl.getInstance();
    }

    public Element getDocumentElement() {
        return (Element) firstChild(Node.ELEMENT_NODE);
    }

    private Node firstChild(short nodeType) {
        // Linear scan of the direct children; getDoctype and getDocumentElement, and so
        // checkNodeType, pay it on each call.
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == nodeType) {
                return child;
            }
        }
        return null;
    }

    public Element createElement(String tagName) throws DOMException {
        checkName(tagName);
        // Not namespace aware: the element gets no namespace URI or local name, and ElementImpl's
        // constructor applies the doctype's defaults for tagName.
        return new ElementImpl(null, tagName, false, null, this);
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
        checkNamespace(namespaceURI, qualifiedName);
        return new ElementImpl(namespaceURI, qualifiedName, true, null, this);
    }

    public DocumentFragment createDocumentFragment() {
        return new DocumentFragmentImpl(this);
    }

    public Text createTextNode(String data) {
        return new TextImpl(data, this);
    }

    public Comment createComment(String data) {
        return new CommentImpl(data, this);
    }

    public CDATASection createCDATASection(String data) throws DOMException {
        return new CDATASectionImpl(data, this);
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
        checkName(target);
        return new ProcessingInstructionImpl(target, data, this);
    }

    public Attr createAttribute(String name) throws DOMException {
        checkName(name);
        // A plain attribute starts with AttrImpl.DEFAULT_VALUE and no type.
        return new AttrImpl(null, name, AttrImpl.DEFAULT_VALUE, null, false, this);
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        checkNamespace(namespaceURI, qualifiedName);
        return new AttrImpl(namespaceURI, qualifiedName, AttrImpl.DEFAULT_VALUE, null, true, this);
    }

    public EntityReference createEntityReference(String name) throws DOMException {
        checkName(name);
        return new EntityReferenceImpl(name, this);
    }

    private static void checkName(String name) {
        if (!XmlNames.isName(name)) {
            throw DOMExceptionFactory.getDOMException(DOMException.INVALID_CHARACTER_ERR);
        }
    }

    public NodeList getElementsByTagName(String tagname) {
        // Returns a list rooted at this document that filters with NodeTagMatcher; no search is
        // done here.
        return new MatchedNodeListImpl(this, new NodeTagMatcher(tagname));
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        return new MatchedNodeListImpl(this, new NodeTagNSMatcher(namespaceURI, localName));
    }

    public Element getElementById(String elementId) {
        // Walks every element matched by MATCH_ALL and returns the first whose ID attribute equals
        // elementId exactly, or null. The cost grows with the number of elements times their
        // attributes.
        NodeList elements = getElementsByTagName(NodeMatcher.MATCH_ALL);
        for (int i = 0; i < elements.getLength(); i++) {
            NamedNodeMap attributes = elements.item(i).getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                AttrImpl attr = (AttrImpl) attributes.item(j);
                if (attr.isIdAttribute() && attr.getValue().equals(elementId)) {
                    return (Element) elements.item(i);
                }
            }
        }
        return null;
    }

    /**
     * Copies a node of any DOM into this document; documents, doctypes, entities and notations
     * cannot be imported.
     */
    public Node importNode(Node node, boolean deep) throws DOMException {
        Node copy;
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE: {
                // A node with no local name came from a builder that was not namespace aware, so
                // it is rebuilt the same way; otherwise its namespace URI and qualified name are
                // kept.
                Element element = node.getLocalName() == null ? createElement(node.getNodeName())
                        : createElementNS(node.getNamespaceURI(), node.getNodeName());
                NamedNodeMap attributes = node.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    // Only specified attributes are copied; defaults come back from this
                    // document's own doctype when the new element is constructed.
                    if (((Attr) attributes.item(i)).getSpecified()) {
                        Attr attr = (Attr) importNode(attributes.item(i), true);
                        if (attr.getLocalName() == null) {
                            element.setAttributeNode(attr);
                        }
                        else {
                            // Namespace-aware attributes go through setAttributeNodeNS so they are
                            // keyed by URI and local name.
                            element.setAttributeNodeNS(attr);
                        }
                    }
                }
                copy = element;
                break;
            }
            case Node.ATTRIBUTE_NODE: {
                Attr attr = node.getLocalName() == null ? createAttribute(node.getNodeName())
                        : createAttributeNS(node.getNamespaceURI(), node.getNodeName());
                attr.setValue(node.getNodeValue());
                // Returns at once: the value was copied with setValue, so deep has no effect on
                // attributes.
                return attr;
            }
            case Node.TEXT_NODE:
                // Leaf nodes return directly, skipping the child copy below.
                return createTextNode(node.getNodeValue());
            case Node.CDATA_SECTION_NODE:
                return createCDATASection(node.getNodeValue());
            case Node.COMMENT_NODE:
                return createComment(node.getNodeValue());
            case Node.PROCESSING_INSTRUCTION_NODE:
                return createProcessingInstruction(node.getNodeName(), node.getNodeValue());
            case Node.ENTITY_REFERENCE_NODE:
                return createEntityReference(node.getNodeName());
            case Node.DOCUMENT_FRAGMENT_NODE:
                copy = createDocumentFragment();
                break;
            default:
                // Documents, doctypes, entities, notations and any other type raise
                // NOT_SUPPORTED_ERR.
                throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
        }
        if (deep) {
            // Reached only for elements and fragments. Each child is imported recursively and
            // appended, so <a><b>t</b></a> becomes a new a holding a new b, which holds a new text
            // t.
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                copy.appendChild(importNode(child, true));
            }
        }
        return copy;
    }

    // DOM Level 3.

    public String getInputEncoding() {
        // Always null, because the input encoding is not recorded; getXmlEncoding returns what
        // setEncoding stored.
        return null;
    }

    public String getXmlEncoding() {
        return _encoding;
    }

    public boolean getXmlStandalone() {
        return _standalone;
    }

    public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
        _standalone = xmlStandalone;
    }

    public String getXmlVersion() {
        return _version;
    }

    public void setXmlVersion(String xmlVersion) throws DOMException {
        // Unlike setVersion, this stores a null as null.
        _version = xmlVersion;
    }

    public boolean getStrictErrorChecking() {
        return _strictErrorChecking;
    }

    public void setStrictErrorChecking(boolean strictErrorChecking) {
        _strictErrorChecking = strictErrorChecking;
    }

    public String getDocumentURI() {
        return _documentURI;
    }

    public void setDocumentURI(String documentURI) {
        _documentURI = documentURI;
    }

    public Node adoptNode(Node source) throws DOMException {
        // adoptNode, getDomConfig and renameNode all raise NOT_SUPPORTED_ERR; importNode is the
        // way to bring in foreign nodes.
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    public DOMConfiguration getDomConfig() {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    public void normalizeDocument() {
        normalize();
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }
}
