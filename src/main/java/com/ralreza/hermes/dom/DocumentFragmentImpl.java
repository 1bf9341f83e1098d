package com.ralreza.hermes.dom;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * DOM document fragment: a holder of nodes whose children move to where it is inserted.
 */
class DocumentFragmentImpl
        extends NodeImpl
        implements DocumentFragment {

    DocumentFragmentImpl(DocumentImpl ownerDocument) {
        // A fragment has no value and the fixed name "#document-fragment".
        super(Node.DOCUMENT_FRAGMENT_NODE, "#document-fragment", null, ownerDocument);
    }
}
