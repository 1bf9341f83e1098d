/*
 * CDATA section node: a text node with the CDATA node type and the fixed name "#cdata-section".
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;

class CDATASectionImpl
        extends TextImpl
        implements CDATASection {

    CDATASectionImpl(String content, DocumentImpl ownerDocument) {
        super(Node.CDATA_SECTION_NODE,
                "#cdata-section",
                content,
                ownerDocument);
    }
}
