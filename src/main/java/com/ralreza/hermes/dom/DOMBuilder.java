/*
 * SAX handler that builds a DOM tree from parser events, appending each new node to a current
 * insertion node that moves down on element start and up on element end. Between startDTD and
 * endDTD, declarations are recorded on a document type node, and those not read inside an entity
 * are also written back as text into an internal subset string. Entity start and end events either
 * wrap expanded content in a read-only entity reference node or leave it in place, and the first
 * expansion of each declared entity fills that entity with copies. startDocument must come before
 * other events; getDocument then reads the XML declaration from the parser, and several events are
 * also forwarded to an optional content handler.
 */
package com.ralreza.hermes.dom;

import com.bluecast.xml.DocumentEntity;
import com.bluecast.xml.Piccolo;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

public class DOMBuilder
        implements
        DTDHandler,
        DeclHandler,
        LexicalHandler,
        ContentHandler {

    /**
     * Text fragments used to write declarations, comments and processing instructions back into
     * the internal subset string.
     */
    public static final String START_ELEMENT = "<!ELEMENT ";
    public static final String END_ELEMENT = ">\n";

    public static final String START_ATTRLIST = "<!ATTLIST ";
    public static final String END_ATTRLIST = ">\n";

    public static final String START_COMMENT = "<!-- ";
    public static final String END_COMMENT = " -->";

    public static final String START_PI = "<?";
    public static final String END_PI = "?>";

    public static final char SPACE = ' ';
    public static final char APOS = '\'';

    public static final String START_ENTITY = "<!ENTITY ";
    public static final String END_ENTITY = ">\n";

    public static final String START_NOTATION = "<!NOTATION ";
    /**
     * Ends with the apostrophe that closes the last quoted identifier.
     */
    public static final String END_NOTATION = "'>\n";

    public static final String START_PARAMETER_ENTITY = "% ";
    public static final String PUBLIC_ENTITY = "PUBLIC '";
    public static final String SYSTEM_ENTITY = "SYSTEM '";

    public static final String APOS_ESCAPE = "&apos;";

    /**
     * Begins by closing the quoted system identifier.
     */
    public static final String NDATA = "' NDATA ";
    /**
     * Closes the public identifier and opens the system identifier.
     */
    public static final String APOS_SPACE = "' '";

    /**
     * Feature flags, each read when its event arrives, so a change during parsing affects only
     * later events.
     */
    private boolean _isCoalescing;
    private boolean _isIgnoringComments;
    private boolean _isIgnoringElementContentWhitespace;
    private boolean _isExpandEntityReferences;
    private boolean _isNamespaceAware;

    private DocumentImpl _document;
    /**
     * Non-null only between startDTD and endDTD; several handlers test it to tell DTD events from
     * content.
     */
    private DocumentTypeImpl _docType;
    /**
     * Collects the internal subset text while the DTD is open; null outside it.
     */
    private StringBuffer _internalSubset;
    /**
     * Node that new children are appended to; starts as the document and is cleared at
     * endDocument.
     */
    private NodeImpl _currentNode;
    private Element _currentElement;

    /**
     * Set between startCDATA and endCDATA so characters builds CDATA sections.
     */
    private boolean _inCDATASection;
    /**
     * True while any entity is open; it keeps entity declarations, comments and instructions out
     * of the internal subset.
     */
    private boolean _inExternalDTD;
    // Entities nest, so the flag stays set until the outermost one ends.
    private int _entityDepth;
    // When references are expanded, the last child before each open entity's content (null for none).
    private final LinkedList<Node> _entityStarts = new LinkedList<Node>();

    // Optional handler that is also passed some of the parse events.
    private ContentHandler _contentHandler;

    /**
     * Only valid after startDocument; version, encoding and standalone flag are taken from the
     * parser at the time of the call.
     */
    public DocumentImpl getDocument(Piccolo parser) {
        DocumentEntity entity = getDocumentEntity(parser);
        _document.setVersion(entity.getXMLVersion());
        _document.setEncoding(entity.getDeclaredEncoding());
        _document.setXmlStandalone(entity.isStandalone());

        return _document;
    }

    // Piccolo 1.0.3 keeps the XML declaration in its package-private document entity.
    private static DocumentEntity getDocumentEntity(Piccolo parser) {
        // Reads the field by reflection; a missing field or denied access is rethrown unchecked as
        // IllegalStateException.
        try {
            Field field = Piccolo.class.getDeclaredField("docEntity");
            field.setAccessible(true);
            return (DocumentEntity) field.get(parser);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public final boolean isNamespaceAware() {
        return _isNamespaceAware;
    }

    public final void setNamespaceAware(boolean isNamespaceAware) {
        _isNamespaceAware = isNamespaceAware;
    }

    public final boolean isCoalescing() {
        return _isCoalescing;
    }

    public final void setCoalescing(boolean isCoalescing) {
        _isCoalescing = isCoalescing;
    }

    public final boolean isIgnoringComments() {
        return _isIgnoringComments;
    }

    public final void setIgnoringComments(boolean isIgnoringComments) {
        _isIgnoringComments = isIgnoringComments;
    }

    public final boolean isIgnoringElementContentWhitespace() {
        return _isIgnoringElementContentWhitespace;
    }

    public final void setIgnoringElementContentWhitespace(boolean isIgnoringElementContentWhitespace) {
        _isIgnoringElementContentWhitespace = isIgnoringElementContentWhitespace;
    }

    public final boolean isExpandEntityReferences() {
        return _isExpandEntityReferences;
    }

    public final void setExpandEntityReferences(boolean isExpandEntityReferences) {
        _isExpandEntityReferences = isExpandEntityReferences;
    }

    // LexicalHandler implementation...

    public final void startDTD(String name, String publicId, String systemId)
            throws SAXException {
        // Appended at once, so the document type comes before the root element among the
        // document's children.
        _docType = new DocumentTypeImpl(name, publicId, systemId, false);
        _internalSubset = new StringBuffer();
        _document.appendChild(_docType);
    }

    public final void endDTD()
            throws SAXException {
        // Read-only only after every declaration has been added; an empty buffer leaves the
        // internal subset unset, and clearing both fields marks the DTD as closed.
        _docType.setReadOnly();

        if (_internalSubset.length() > 0) {
            _docType.setInternalSubset(_internalSubset.toString());
        }

        _docType = null;
        _internalSubset = null;
    }

    public final void startCDATA()
            throws SAXException {
        _inCDATASection = true;
    }

    public final void endCDATA()
            throws SAXException {
        _inCDATASection = false;
    }

    /**
     * Outside the DTD, expanded entity content is nested under a reference node until endEntity,
     * unless entity references are expanded, when it goes in place of the reference. The flag is
     * set in both cases, so declarations and comments from an entity are not copied into the
     * internal subset.
     */
    public final void startEntity(String name)
            throws SAXException {
        if (_docType == null && !_isExpandEntityReferences) {
            EntityReferenceImpl entityRef = (EntityReferenceImpl) _document.createEntityReference(name);

            _currentNode.appendChildInternal(entityRef);
            // Made writable so the loop below may remove children.
            entityRef.setReadOnly(false);
            // A reference to an entity already filled starts with copies of its content, which
            // the parser is about to send again.
            while (entityRef.getFirstChild() != null) {
                entityRef.removeChild(entityRef.getFirstChild());
            }
            _currentNode = entityRef;
        } else if (_docType == null) {
            // Remembers where the entity's content will start; null stands for a parent that has
            // no children yet.
            _entityStarts.push(_currentNode.getLastChild());
        }

        // Counts nesting: an entity inside an entity gives depth 2, and after the inner end the
        // depth of 1 keeps the flag set.
        _entityDepth++;
        _inExternalDTD = true;
    }

    public final void endEntity(String name)
            throws SAXException {
        // Must mirror startEntity: outside the DTD the entity's content is the reference node's
        // children, or, when references are expanded, what followed the start's last child.
        if (_docType == null) {
            Node first = _currentNode.getFirstChild();
            if (_isExpandEntityReferences) {
                Node last = _entityStarts.pop();
                // For example, with children A and B before the entity, B is pushed, the entity
                // adds C and D, and the copy then starts at C; with an empty parent it starts at
                // the first child.
                first = last == null ? _currentNode.getFirstChild() : last.getNextSibling();
            }
            // Entities are filled only when the document has a document type that declares them.
            DocumentType docType = _document.getDoctype();

            if (docType != null) {
                NamedNodeMap entities = docType.getEntities();
                NodeImpl entity = (NodeImpl) entities.getNamedItem(name);

                // Fill the declared entity with copies of the expanded content the first time it is seen.
                if (entity != null && entity.getFirstChild() == null) {
                    // Made writable only for the copying, then locked again.
                    entity.setReadOnly(false);

                    for (Node child = first; child != null; child = child.getNextSibling()) {
                        Node clone = child.cloneNode(true);
                        entity.appendChild(clone);
                    }

                    entity.setReadOnly(true);
                }
            }

            // Only a pushed reference node is left and made read-only.
            if (!_isExpandEntityReferences) {
                _currentNode.setReadOnly(true);
                // Returns to the node that held the reference.
                _currentNode = (NodeImpl) _currentNode.getParentNode();
            }
        }

        // Depth 1 becomes 0, which clears the flag once the outermost entity ends.
        _inExternalDTD = --_entityDepth > 0;
    }

    public final void comment(char[] data, int start, int length)
            throws SAXException {
        if (_isIgnoringComments) {
            return;
        }

        String comment = new String(data, start, length);

        // Outside the DTD the comment joins the tree; inside it, only comments not read from an
        // entity are copied into the subset.
        if (_docType == null) {
            _currentNode.appendChildInternal((NodeImpl) _document.createComment(comment));
        } else if (!_inExternalDTD) {
            _internalSubset.append(START_COMMENT).append(comment).append(END_COMMENT);
        }
    }

    // ContentHandler implementation... 

    public final void setDocumentLocator(Locator locator) {
    }

    public final void startDocument()
            throws SAXException {
        // A fresh document each parse; the document becomes the first insertion node.
        _document = new DocumentImpl();
        _currentNode = _document;
        if (_contentHandler != null)
            _contentHandler.startDocument();
    }

    public final void endDocument()
            throws SAXException {
        // The document itself stays available through getDocument.
        _currentNode = null;
        if (_contentHandler != null)
            _contentHandler.endDocument();
    }

    public final void startPrefixMapping(String prefix, String uri)
            throws SAXException {
    }

    public final void endPrefixMapping(String prefix)
            throws SAXException {
    }

    public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {
        String elementNamespaceURI = namespaceURI;
        // An empty namespace URI is stored as null so no-namespace elements report null; the
        // forwarded event keeps the URI as received.
        if ("".equals(elementNamespaceURI)) {
            elementNamespaceURI = null;
        }

        ElementImpl element = new ElementImpl(elementNamespaceURI, qName, _isNamespaceAware, attributes, _document);

        // Added without the read-only check: inside an entity reference the parent is already
        // read-only while its content is still being built.
        _currentNode.appendChildInternal(element);
        _currentNode = element;

        if (_contentHandler != null) {
            _contentHandler.startElement(namespaceURI, localName, qName, attributes);
        }
    }

    public final void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // Moves up to the parent, which is the node current when this element started.
        _currentNode = (NodeImpl) _currentNode.getParentNode();

        if (_contentHandler != null) {
            _contentHandler.endElement(namespaceURI, localName, qName);
        }
    }

    public final void characters(char[] data, int start, int length)
            throws SAXException {
        // Empty chunks are skipped, so no empty text nodes are created.
        if (length == 0) {
            return;
        }

        String content = new String(data, start, length);

        if (_inCDATASection) {
            // With coalescing, CDATA text joins a preceding text node; for example, text "a"
            // followed by CDATA "b" becomes one text node "ab". A preceding CDATA section has a
            // different node type and is not joined.
            if (_isCoalescing && _currentNode.getLastChild() != null && _currentNode.getLastChild().getNodeType() == Node.TEXT_NODE) {
                ((TextImpl) _currentNode.getLastChild()).appendData(content);
            } else if (_isCoalescing) {
                _currentNode.appendChildInternal(new TextImpl(content, _document));
            } else {
                _currentNode.appendChildInternal(new CDATASectionImpl(content, _document));
            }
        } else if (_docType == null) {
            _currentNode.appendChildInternal(new TextImpl(content, _document));
        }
    }

    public final void ignorableWhitespace(char[] data, int start, int length)
            throws SAXException {
        // When kept, the whitespace follows the same rules as ordinary characters, including CDATA
        // handling.
        if (!_isIgnoringElementContentWhitespace) {
            characters(data, start, length);
        }
    }

    public final void processingInstruction(String target, String data)
            throws SAXException {
        // Goes into the tree or the subset text like comments, and is forwarded in every case,
        // including instructions from the DTD.
        if (_docType == null) {
            _currentNode.appendChildInternal(new ProcessingInstructionImpl(target, data, _document));
        } else if (!_inExternalDTD) {
            _internalSubset.append(START_PI).append(target).append(SPACE).append(data).append(END_PI);
        }

        if (_contentHandler != null)
            _contentHandler.processingInstruction(target, data);
    }

    public final void skippedEntity(String name)
            throws SAXException {
    }

    // DeclHandler implementation...

    public final void elementDecl(String name, String model)
            throws SAXException {
        // Written as the declaration text, for example "<!ELEMENT e (a|b)>" followed by a newline.
        if (!_inExternalDTD) {
            _internalSubset.append(START_ELEMENT).append(name).append(SPACE).append(model).append(END_ELEMENT);
        }
    }

    public final void attributeDecl(String eName, String aName, String type, String valueDefault, String value)
            throws SAXException {
        char ch;

        // For example, a default value it's is written as 'it&apos;s' so the quoting stays intact.
        if (!_inExternalDTD) {
            _internalSubset.append(START_ATTRLIST).append(eName).append(SPACE).append(aName).append(SPACE).append(type);

            if (valueDefault != null) {
                _internalSubset.append(SPACE).append(valueDefault);
            }

            if (value != null) {
                _internalSubset.append(SPACE).append(APOS);
                for (int i = 0; i < value.length(); i++) {
                    ch = value.charAt(i);

                    if (ch == APOS) {
                        _internalSubset.append(APOS_ESCAPE);
                    } else {
                        _internalSubset.append(ch);
                    }
                }

                _internalSubset.append(APOS);
            }

            _internalSubset.append(END_ATTRLIST);
        }

        // A default value is recorded on the document type even when the declaration came from an
        // entity.
        if (value != null) {
            _docType.addDefaultAttribute(eName, aName, type, value);
        }
    }

    public final void internalEntityDecl(String name, String value)
            throws SAXException {
        // A name already declared is not added again, so the first declaration wins; the text is
        // still written to the subset.
        boolean discard = (_docType.getEntities().getNamedItem(name) != null);
        // Parameter entities are reported with a leading '%'.
        boolean isParamter = name.charAt(0) == '%';

        if (!_inExternalDTD) {
            _internalSubset.append(START_ENTITY);

            if (isParamter) {
                _internalSubset.append(START_PARAMETER_ENTITY).append(name.substring(1));
            } else {
                _internalSubset.append(name);
            }

            _internalSubset.append(SPACE);

            // Quotes with an apostrophe unless the value contains one; for example, don't is
            // written as "don't".
            char quote = (value.indexOf(APOS) == -1 ? APOS : '"');

            _internalSubset.append(quote).append(value).append(quote).append(END_ENTITY);
        }

        // Parameter entities never become entity nodes.
        if (!isParamter && !discard) {
            _docType.addEntity(name, value, _document);
        }
    }

    public final void externalEntityDecl(String name, String publicId, String systemId)
            throws SAXException {
        boolean discard = (_docType.getEntities().getNamedItem(name) != null);
        boolean isParameter = name.charAt(0) == '%';

        if (!_inExternalDTD) {
            _internalSubset.append(START_ENTITY);

            if (isParameter) {
                _internalSubset.append(START_PARAMETER_ENTITY).append(name.substring(1));
            } else {
                _internalSubset.append(name);
            }

            _internalSubset.append(SPACE);

            // For example, this writes "<!ENTITY e PUBLIC 'p' 's'>" followed by a newline, and
            // without a public identifier "<!ENTITY e SYSTEM 's'>".
            if (publicId != null) {
                _internalSubset.append(PUBLIC_ENTITY).append(publicId).append(APOS_SPACE).append(systemId).append(APOS).append(END_ENTITY);
            } else {
                _internalSubset.append(SYSTEM_ENTITY).append(systemId).append(APOS).append(END_ENTITY);
            }
        }

        if (!(isParameter || discard)) {
            _docType.addEntity(name, publicId, systemId, null, _document);
        }
    }

    // DTDHandler implementation...

    public final void notationDecl(String name, String publicId, String systemId)
            throws SAXException {
        // A repeated notation name keeps the first node, while its text is still written to the
        // subset.
        boolean discard = (_docType.getNotations().getNamedItem(name) != null);

        if (!_inExternalDTD) {
            _internalSubset.append(START_NOTATION).append(name);

            // The system identifier follows the public one only when present; END_NOTATION closes
            // the last quote.
            if (publicId != null) {
                _internalSubset.append(SPACE).append(PUBLIC_ENTITY).append(publicId);

                if (systemId != null) {
                    _internalSubset.append(APOS_SPACE).append(systemId);
                }
            } else {
                _internalSubset.append(SPACE).append(SYSTEM_ENTITY).append(systemId);
            }

            _internalSubset.append(END_NOTATION);
        }

        if (!discard) {
            _docType.addNotation(name, publicId, systemId, _document);
        }
    }

    public final void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
            throws SAXException {
        // A repeated name keeps the first entity node; unparsed entities are never parameter
        // entities, so no '%' check is made.
        boolean discard = _docType.getEntities().getNamedItem(name) != null;

        if (!_inExternalDTD) {
            _internalSubset.append(START_ENTITY).append(name);

            if (publicId != null) {
                _internalSubset.append(SPACE).append(PUBLIC_ENTITY).append(publicId);

                if (systemId != null) {
                    _internalSubset.append(APOS_SPACE).append(systemId);
                }
            } else {
                _internalSubset.append(SPACE).append(SYSTEM_ENTITY).append(systemId);
            }

            // For example, this ends as "<!ENTITY img SYSTEM 'a.gif' NDATA gif>" followed by a
            // newline.
            _internalSubset.append(NDATA).append(notationName).append(END_ENTITY);
        }

        if (!discard) {
            _docType.addEntity(name, publicId, systemId, notationName, _document);
        }
    }

    /**
     * Receives document, element and processing instruction events after the tree has been
     * updated; null disables forwarding.
     */
    public ContentHandler getContentHandler() {
        return _contentHandler;
    }

    public void setContentHandler(ContentHandler contentHandler) {
        _contentHandler = contentHandler;
    }

}
