package com.ralreza.hermes.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * EntityReference implementation.
 */

class EntityReferenceImpl
		extends NodeImpl
		implements EntityReference {


	EntityReferenceImpl(String refEntity, DocumentImpl ownerDocument) {
		// 5 is Node.ENTITY_REFERENCE_NODE. The value is null, and setNodeValue below ignores any
		// later attempt to set one.
		super(Node.ENTITY_REFERENCE_NODE, refEntity, null, ownerDocument);

		// With no doctype, or no entity of this name, the reference gets no children.
		DocumentTypeImpl doctype = (DocumentTypeImpl) ownerDocument.getDoctype();
		// entity refs have nothing to do with document types, but we need
		// to connect to the right document type defining the entity
		NamedNodeMap entities = doctype == null ? null : doctype.getEntities();
		Node entity = entities == null ? null : entities.getNamedItem(getNodeName());

		// Add all the children of entity as children of this entity ref
		if (entity != null) {
			for (Node ch = entity.getFirstChild(); ch != null; ch = ch.getNextSibling()) {
				// Deep copies, so the entity's own subtree stays where it is.
				NodeImpl newch = (NodeImpl) ch.cloneNode(true);
				// This dispatches to the override below, so each copy is marked read-only as it is
				// appended, before this node is.
				appendChildInternal(newch);
			}
		}

		// make entity ref immutable
		this.setReadOnly(true);

	}  // constructor EntityReferenceImpl


	/**
	 * Override inherited implementation so that appended children are read-only.
	 */
	Node appendChildInternal(NodeImpl newChild) {

		Node ret = super.appendChildInternal(newChild);
		newChild.setReadOnly(true);
		return ret;

	}  // appendChildInternal(Node):Node


	/**
	 * Clones this node without its children, whatever the value of
	 * <code>deep</code>.
	 *
	 * @param deep ignored.
	 *
	 * @return Cloned node.
	 */
	public Node cloneNode(boolean deep) {
		// Since deep is ignored, a copy never carries the expanded children.
		return super.cloneNode(false);
	}


	/**
	 * Entity reference nodes have no value; setting it is ignored.
	 */
	public final void setNodeValue(String value) {
	}  // setNodeValue(String)


	// Only these node types may be children of an entity reference.
	protected void checkNodeType(Node newChild) {

		// A null child passes this check.
		if (newChild != null) {
			switch (newChild.getNodeType()) {
				case Node.ELEMENT_NODE:
				case Node.PROCESSING_INSTRUCTION_NODE:
				case Node.COMMENT_NODE:
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
				case Node.ENTITY_REFERENCE_NODE:
				case Node.DOCUMENT_FRAGMENT_NODE:
					break;
				default:
					throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
			}
		}

	}  // checkNodeType(Node):void


}  // class EntityReferenceImpl
