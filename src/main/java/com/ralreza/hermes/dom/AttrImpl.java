/*
 * Attribute node that stores its name, value, declared type and owner element, and records whether
 * the value was specified. Value changes made through setValue or the generic setNodeValue both
 * mark the attribute as specified, while setSpecified lets a caller mark it as defaulted.
 * Attributes stand outside the child tree, so parent and sibling lookups return null and the owner
 * element is kept separately. ID status comes from the declared type "ID" or from a fixed set of
 * names checked against the local name and namespace.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

class AttrImpl
        extends NodeImpl
        implements Attr {
    // Attribute names treated as IDs regardless of the declared type.
    public static final String UPPER_CASE_ID = "ID";
    public static final String LOWER_CASE_ID = "id";

    public static final String MIXED_CASE_ID = "Id";

    /**
     * Matched only when the attribute has no namespace.
     */
    public static final String SAML_ASSERTION_ID = "AssertionID";
    /**
     * In this namespace and the 2004 one below, only the local name "Id" counts as an ID.
     */
    public static final String WSUNS = "http://schemas.xmlsoap.org/ws/2002/07/utility";
    public static final String WSU2004NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    public static final String DEFAULT_VALUE = "";
    /**
     * Set by the element that takes the attribute; it is null while detached and on every clone.
     */
    private Element _ownerElement;
    /**
     * True from construction and after any value change; only setSpecified can make it false.
     */
    private boolean _specified;
    /**
     * Declared type string; isIdAttribute compares it with "ID".
     */
    private String _type;
    /**
     * Decides whether getLocalName gives a local name to names without a prefix.
     */
    private boolean _isNamespaceAware;

    AttrImpl(String namespaceURI, String qualifiedName, String value, String type, boolean isNamespaceAware, DocumentImpl ownerDocument) {
        super(Node.ATTRIBUTE_NODE, qualifiedName, value, namespaceURI, ownerDocument);

        _type = type;
        _specified = true;

        _isNamespaceAware = isNamespaceAware;
    }

    public final String getName() {
        return getNodeName();
    }

    public final String getValue() {
        return getNodeValue();
    }

    public final void setValue(String value)
            throws DOMException {
        // Marks the attribute specified before storing, so a defaulted attribute whose value is
        // changed then reports true from getSpecified.
        _specified = true;

        super.setNodeValue(value);
    }

    public final void setNodeValue(String string)
            throws DOMException {
        // Routed through setValue so the generic Node API also marks the attribute specified.
        setValue(string);
    }

    public final Element getOwnerElement() {
        return _ownerElement;
    }

    final void setOwnerElement(ElementImpl ownerElement) {
        _ownerElement = ownerElement;
    }

    public final boolean getSpecified() {
        return _specified;
    }

    /**
     * Only text, entity reference and fragment nodes may become an attribute's children; a null
     * child passes unchecked, and any other type fails with HIERARCHY_REQUEST_ERR.
     */
    protected void checkNodeType(Node newChild) {
        if (newChild != null) {
            switch (newChild.getNodeType()) {
                case Node.TEXT_NODE:
                case Node.ENTITY_REFERENCE_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                    break;

                default: {
                    throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
                }
            }
        }
    }

    /**
     * Attributes are not tree children, so parent and siblings are always null; getOwnerElement
     * gives the element.
     */
    public final Node getParentNode() {
        return null;
    }

    public final Node getNextSibling() {
        return null;
    }

    public final Node getPreviousSibling() {
        return null;
    }

    public final NodeImpl cloneNodeInternal(boolean deep, boolean keepDefaultAtts, DocumentImpl owner) {
        // Always deep, whatever the argument, because the value is held in the children; the clone
        // is detached and counted as specified even when the source was a default.
        AttrImpl attr = (AttrImpl)super.cloneNodeInternal(true, keepDefaultAtts, owner);

        attr._ownerElement = null;
        attr._specified = true;

        return attr;
    }

    void setSpecified(boolean specified) {
        _specified = specified;
    }

    /**
     * Namespace-aware attributes always use the base local name; otherwise only prefixed names get
     * one, so "a:b" takes the base result while "b" returns null.
     */
    public String getLocalName() {
        String localName = null;

        if (_isNamespaceAware) {
            localName = super.getLocalName();
        } else {
            String qName = getNodeName();
            if (qName != null && qName.indexOf(":") >= 0) {
                localName = super.getLocalName();
            }
        }

        return localName;
    }


    /**
     * True when the declared type is "ID" or the name matches one of the fixed ID names.
     */
    boolean isIdAttribute() {
        return AttrImpl.UPPER_CASE_ID.equals(_type) || isHardCodedId();
    }


    /**
     * For example, "AssertionID" with no namespace counts, but "id" in either WS utility namespace
     * does not, since only "Id" matches there.
     */
    private boolean isHardCodedId() {
        String localName = getLocalName();
        String namespaceURI = getNamespaceURI();
        boolean isHardCodedId = false;
        if (namespaceURI == null) {
            if (AttrImpl.UPPER_CASE_ID.equals(localName) ||
                    AttrImpl.MIXED_CASE_ID.equals(localName) ||
                    AttrImpl.LOWER_CASE_ID.equals(localName) ||
                    AttrImpl.SAML_ASSERTION_ID.equals(localName)) {
                isHardCodedId = true;
            }
        } else if (AttrImpl.WSU2004NS.equals(namespaceURI) || AttrImpl.WSUNS.equals(namespaceURI)) {
            if (AttrImpl.MIXED_CASE_ID.equals(localName)) {
                isHardCodedId = true;
            }
        }

        return isHardCodedId;
    }

    public String getType() {
        return _type;
    }

    public TypeInfo getSchemaTypeInfo() {
        // Schema type information is not kept, so every call fails with NOT_SUPPORTED_ERR.
        throw DOMExceptionFactory.getDOMException(DOMException.NOT_SUPPORTED_ERR);
    }

    public boolean isId() {
        return isIdAttribute();
    }
}
