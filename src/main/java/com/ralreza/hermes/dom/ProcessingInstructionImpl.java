package com.ralreza.hermes.dom;

import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * ProcessingInstruction represents a "processing instruction", used in XML as
 * a way to keep processor-specific information in the text of the document.
 *
 * @see org.w3c.dom.ProcessingInstruction
 */
class ProcessingInstructionImpl extends LeafNodeImpl
        implements ProcessingInstruction {

    /**
     * The target is stored as the node name and the data as the node value.
     */
    ProcessingInstructionImpl(String target, String data,
            DocumentImpl ownerDocument) {
        super(Node.PROCESSING_INSTRUCTION_NODE, target, data, ownerDocument);
    }

    public final String getTarget() {
        return getNodeName();
    }

    public final String getData() {
        return getNodeValue();
    }

    /**
     * Throws error 7 if the node is read-only, as setNodeValue does.
     */
    public final void setData(String data) {
        setNodeValue(data);
    }
}
