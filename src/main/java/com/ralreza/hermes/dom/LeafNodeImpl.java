package com.ralreza.hermes.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * <CODE>LeafNodeImpl</CODE> implements all leaf <CODE>Node</CODE>'s specilized
 * to handle specific behaviors of their <CODE>Node</CODE> type.
 */

class LeafNodeImpl
		extends NodeImpl {


	LeafNodeImpl(short nodeType, String nodeName, String nodeValue, DocumentImpl ownerDocument) {
		super(nodeType, nodeName, nodeValue, ownerDocument);

	}  // constructor LeafNodeImpl(short,String,String,DocumentImpl)


	// All leaf nodes cannot have children

	public final Node appendChild(Node newChild) {
		// All four mutators are final and always throw, whatever the arguments, so subclasses
		// cannot reopen them.
		throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
	}


	public final Node removeChild(Node oldChild) {
		throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
	}


	public final Node insertBefore(Node newChild, Node refChild) {
		throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
	}


	public final Node replaceChild(Node newChild, Node oldChild) {
		throw DOMExceptionFactory.getDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR);
	}


}  // class LeafNodeImpl
