package com.ralreza.hermes.dom;

import org.w3c.dom.Node;
import org.w3c.dom.Notation;

@SuppressWarnings({"StringEquality"})
class NotationImpl extends LeafNodeImpl implements Notation {

    private String _publicId;
    private String _systemId;

    NotationImpl(String notationName, String publicId, String systemId,
            DocumentImpl ownerDocument) {

        super(Node.NOTATION_NODE, notationName, null, ownerDocument);

        _publicId = publicId;
        _systemId = systemId;

        // notation is "read-only"
        super.setReadOnly(true);

    }

    /**
     * Return the public identifier components identifying this notation.
     *
     * @return Public identifier components identifying this notation.
     */
    public final String getPublicId() {
        return _publicId;
    }

    /**
     * Return the system identifier components identifying this notation.
     *
     * @return System identifier components identifying this notation.
     */
    public final String getSystemId() {
        return _systemId;
    }
}
