package com.ralreza.hermes.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Default implementation of NamedNodeMap which supports both Namespace
 * and non-namespace-related uses.
 */

class NamedNodeMapImpl
		implements NamedNodeMap, Cloneable {

	private int _length;
	private boolean _readOnly;
	private int _nodeTypeAllowed;
	private NodeImpl _ownerElement;
	/**
	 * Entries form a chain from _head through getNext(). The newest entry is always first, and
	 * _length must match the chain's count.
	 */
	private NodeImpl _head;

	/**
	 * Default constructor
	 *
	 * @param nodeTypeAllowed Node type that is allowed.
	 * @param ownerElement Parent node.
	 * @param readOnly Boolean indicating if node is read only.
	 */
	NamedNodeMapImpl(int nodeTypeAllowed, NodeImpl ownerElement, boolean readOnly) {
		_nodeTypeAllowed = nodeTypeAllowed;
		_ownerElement = ownerElement;
		_readOnly = readOnly;
	}  // constructor NamedNodeMapImpl(int,NodeImpl,boolean)


	/**
	 * Return length of named node map.
	 */
	public final int getLength() {
		return _length;
	}  // getLength():int


	/**
	 * Return named node item.
	 */
	public final Node getNamedItem(String name) {
		Node node = null;
		for (NodeImpl cur = _head; cur != null; cur = cur.getNext()) {
			// A null name throws NullPointerException. The first match, the newest, wins.
			if (name.equals(cur.getNodeName())) {
				node = cur;
				break;
			}
		}
		return (node);
	}  // getNamedItem(String):Node


	/**
	 * Retrieve an item by local name and namespace.  </p>
	 *
	 * If the namespaceURI is null, this clearly signals no namespace
	 * matching.  Entity and notation nodes are never returned.
	 */
	public final Node getNamedItemNS(String namespaceURI, String localName) {
		Node node = null;
		for (NodeImpl cur = _head; cur != null; cur = cur.getNext()) {
			// A null namespaceURI matches any namespace. A null localName matches nothing.
			if (localName != null &&
					localName.equals(cur.getLocalName()) &&
					(
							namespaceURI == null ||
									namespaceURI == cur.getNamespaceURI() ||
									namespaceURI.equals(cur.getNamespaceURI())
					)
					) {
				node = cur;
				break;
			}
		}
		// Only the first match is checked. If that match is an entity or notation, the result is
		// null and the search stops.
		if (node != null &&
				(node.getNodeType() == Node.ENTITY_NODE ||
						node.getNodeType() == Node.NOTATION_NODE)) {
			node = null;
		}
		return (node);
	}  // getNamedItemNS(String,String):Node


	/**
	 * Return item given index.
	 */
	public final Node item(int index) {
		// An out-of-range index gives null, not an exception. The lookup walks the chain, so it is
		// linear.
		if (index >= _length || index < 0) {
			return (null);
		}
		Node node = null;
		int i = 0;
		for (NodeImpl cur = _head; cur != null; cur = cur.getNext()) {
			if (index == i) {
				node = cur;
				break;
			}
			i++;
		}
		return (node);
	}  // item(int index):Node


	/**
	 * Remove item.
	 */
	public final Node removeNamedItem(String name)
			throws DOMException {
		// An unknown name reaches removeNamedItemInternal as null and raises NOT_FOUND_ERR.
		return removeNamedItemInternal((NodeImpl) getNamedItem(name));
	}  // removeNamedItem(String):Node


	public final Node removeNamedItemNS(String namespaceURI, String localName) {
		return removeNamedItemInternal((NodeImpl) getNamedItemNS(namespaceURI, localName));
	}  // removeNamedItemNS(String,String):Node


	/**
	 * Removes the named node.  This convenience implementation
	 * assumes that the caller has already looked up the named
	 * node (since we _will_ need to check whether it's the head).
	 *
	 * @param node The Node to be removed
	 *
	 * @return the removed Node
	 */
	final Node removeNamedItemInternal(NodeImpl node) {
		return removeNamedItemInternal(node, true);
	}  // removeNamedItemInternal(NodeImpl):Node


	private final Node removeNamedItemInternal(NodeImpl node, boolean restoreDefault) {

		// The read-only check comes first, so a read-only map reports NO_MODIFICATION_ALLOWED_ERR
		// even for a missing node.
		if (_readOnly) {
			throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
		}

		if (node == null) {
			throw DOMExceptionFactory.getDOMException(DOMException.NOT_FOUND_ERR);
		}

		// Move _head before unlinking, or the map would lose its entry point.
		if (node == _head) {
			_head = node.getNext();
		}
		node.removeSiblings();
		if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			((AttrImpl) node).setOwnerElement(null);
		}
		--_length;
		// For an attribute with a declared default, this re-adds an unspecified copy, unless the
		// node is being replaced. The returned node is still the removed one.
		if (restoreDefault) {
			restoreDefaultAttribute(node);
		}
		return (node);
	}  // removeNamedItemInternal(NodeImpl,boolean):Node


	public final Node setNamedItem(Node nNode) {
		// A null nNode throws NullPointerException.
		return setNamedItemInternal((NodeImpl) getNamedItem(nNode.getNodeName()),
				(NodeImpl) nNode);
	}  // setNamedItem(Node):Node


	public final Node setNamedItemNS(Node nNode) {
		return setNamedItemInternal((NodeImpl) getNamedItemNS(nNode.getNamespaceURI(),
						nNode.getLocalName()),
				(NodeImpl) nNode);
	}  // setNamedItemNS(Node):Node


	/**
	 * Adds a node replacing and returning the <code>nodeToRemove</code>,
	 * if any.  Convenience version assumes caller has already
	 * looked up the named node, so we don't repeat the search.
	 *
	 * @param nNode     The <code>NodeImpl</code> to enter into the map
	 * @param nodeToRemove     The old <code>NodeImpl</code> to replace
	 *
	 * @return the replaced <code>NodeImpl</code>
	 */
	private final Node setNamedItemInternal(NodeImpl nodeToRemove, NodeImpl nNode)
			throws DOMException {

		if (_readOnly) {
			throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
		}
		// All checks run before the old node is removed, so a failed set leaves the map unchanged.
		if (nNode.getNodeType() != _nodeTypeAllowed) {
			throw DOMExceptionFactory.getDOMException(DOMException.HIERARCHY_REQUEST_ERR);
		}
		if (nNode.getOwnerDocument() != _ownerElement.getOwnerDocument()) {
			throw DOMExceptionFactory.getDOMException(DOMException.WRONG_DOCUMENT_ERR);
		}
		if (nNode instanceof AttrImpl) {
			// Set in setNamedItemInternalNoChecks, so an attribute already in some map is
			// rejected.
			if (((AttrImpl) nNode).getOwnerElement() != null) {
				throw DOMExceptionFactory.getDOMException(DOMException.INUSE_ATTRIBUTE_ERR);
			}
		}

		if (nodeToRemove != null) {
			removeNamedItemInternal(nodeToRemove, false);
		}
		setNamedItemInternalNoChecks(nNode);
		// Returns null when nothing of that name was replaced.
		return (nodeToRemove);
	}  // setNamedItemInternal(NodeImpl,NodeImpl):Node


	/**
	 * Adds a node at the head of the map without any checks.
	 *
	 * @param nNode The <code>NodeImpl</code> to enter into the map
	 */
	final void setNamedItemInternalNoChecks(NodeImpl nNode) {
		// New nodes go in at the head, so item(0) is the most recent and name lookups find it
		// first.
		if (_head == null) {
			_head = nNode;
		}
		else {
			_head.insertSiblingBefore(nNode);
			_head = nNode;
		}
		++_length;
		if (nNode.getNodeType() == Node.ATTRIBUTE_NODE) {
			((AttrImpl) nNode).setOwnerElement((ElementImpl) _ownerElement);
		}
		return;
	}  // setNamedItemInternalNoChecks(NodeImpl):void


	void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}  // setReadOnly(boolean):void


	final NamedNodeMapImpl cloneAttributes(NodeImpl ownerElement, DocumentImpl ownerDocument, boolean cloneDefaultAtts) {
		NamedNodeMapImpl clone = null;
		try {
			clone = (NamedNodeMapImpl) super.clone();
			clone._ownerElement = ownerElement;
			// The chain and its count are rebuilt from the entries that are cloned.
			clone._head = null;
			clone._length = 0;
			// clone all siblings - namespace agnostic.
			NodeImpl first = _head;
			NodeImpl clonedcurrent = null;
			while (first != null) {
				// Default attributes are cloned only when cloneDefaultAtts is set
				if (first.getNodeType() != Node.ATTRIBUTE_NODE ||
						((AttrImpl) first).getSpecified() ||
						cloneDefaultAtts) {
					NodeImpl clonedcurrentloop = first.cloneNodeInternal(false, cloneDefaultAtts, ownerDocument);
					if (clonedcurrent == null) {
						clone._head = clonedcurrentloop;
					}
					else {
						clonedcurrentloop.insertSiblingBefore(clonedcurrent);
					}
					clone._length++;
					if (clonedcurrentloop.getNodeType() == Node.ATTRIBUTE_NODE) {
						((AttrImpl) clonedcurrentloop).setOwnerElement((ElementImpl) ownerElement);
					}
					clonedcurrent = clonedcurrentloop;
				}
				first = first.getNext();
			}
		}
		catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone() does not throw here.
			e.printStackTrace();
		}
		return clone;
	}  // cloneAttributes(NodeImpl,DocumentImpl,boolean):NamedNodeMapImpl


	/**
	 * Return read-only/read-write flag. Package access.
	 */
	boolean isReadOnly() {
		return (_readOnly);
	}  // isReadOnly():boolean


	/* Subroutine: If this is an editable attribute map and the removed
	* node had a default value, restore that default.
	*/
	private final void restoreDefaultAttribute(Node removedAttr) {

		// Only attribute maps have defaults to restore.
		if (_nodeTypeAllowed != Node.ATTRIBUTE_NODE ||
				removedAttr == null) {
			// Only attribute maps have defaults.
			return;
		}

		// If there's a default attribute for this element, insert
		// it now to replace the removed attribute.
		DocumentImpl ownerDocument = (DocumentImpl) (_ownerElement.getOwnerDocument());

		// The default is looked up by owner element name and attribute name.
		AttrImpl attr = ownerDocument.getDefaultAttribute(_ownerElement.getNodeName(),
						removedAttr.getNodeName());
		if (attr != null) {
			// The copy keeps the removed attribute's name but takes the default's value and
			// prefix. It is marked unspecified and bypasses the read-only and ownership checks.
			AttrImpl clone = (AttrImpl) (removedAttr.cloneNode(false));
			clone.setNodeValue(attr.getNodeValue());
			String aPrefix = attr.getPrefix();
			if (aPrefix != null) {
				clone.setPrefix(aPrefix);
			}
			clone.setSpecified(false);
			setNamedItemInternalNoChecks(clone);
		}
	}  // restoreDefaultAttribute(Node):void


}  // class NamedNodeMapImpl
