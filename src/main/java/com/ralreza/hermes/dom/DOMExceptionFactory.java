/*
 * Builds a DOMException for a given DOM error code, pairing each supported code with a fixed
 * English message. Callers throw the result directly, so every failure site shares the same
 * wording for a given code. A new exception is created on each call rather than shared, and codes
 * outside the supported set make the factory throw IllegalArgumentException instead of returning.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.DOMException;

public final class DOMExceptionFactory {

    /**
     * Messages paired with the DOMException code constant whose name matches the prefix.
     */
    private static final String DOMSTRING_SIZE_ERR_MSG = "The specified range of text does not fit into a String.";
    private static final String HIERARCHY_REQUEST_ERR_MSG = "The node inserted here does not belong";
    private static final String INDEX_SIZE_ERR_MSG = "The index or size is negative or greater than the allowed value.";
    private static final String INUSE_ATTRIBUTE_ERR_MSG = "The attribute is already in use elsewhere";
    private static final String INVALID_ACCESS_ERR_MSG = "The parameter or operation is not supported";
    private static final String INVALID_CHARACTER_ERR_MSG = "Invalid or illegal character specified.";
    private static final String INVALID_MODIFICATION_ERR_MSG = "Modification of the object type is not allowed.";
    private static final String INVALID_STATE_ERR_MSG = "Object no longer usable.";
    private static final String NAMESPACE_ERR_MSG = "Creation or change is invalid with regard to namespaces.";
    private static final String NOT_FOUND_ERR_MSG = "Node does not exists in this context.";
    private static final String NOT_SUPPORTED_ERR_MSG = "The implementation does not support the requested type of object or operation.";
    private static final String NO_DATA_ALLOWED_ERR_MSG = "Nodes does not support data.";
    private static final String NO_MODIFICATION_ALLOWED_ERR_MSG = "Modifications are not allowed in this object.";
    private static final String SYNTAX_ERR_MSG = "Invalid or illegal string specified.";
    private static final String WRONG_DOCUMENT_ERR_MSG = "A node is being used in a different document than the one that created it.";

    /**
     * No instances; the class offers only the static factory method.
     */
    private DOMExceptionFactory() {
    }

    /**
     * Returns a new exception whose code is the argument and whose message is the matching text
     * above; for example, INDEX_SIZE_ERR gives the message about negative or oversized indexes.
     */
    public static final DOMException getDOMException(short code) {
        // Every listed case replaces the null, and the default throws, so null is never returned.
        DOMException exception = null;

        switch (code) {
            case DOMException.DOMSTRING_SIZE_ERR: {
                exception = new DOMException(code, DOMSTRING_SIZE_ERR_MSG);
                break;
            }

            case DOMException.HIERARCHY_REQUEST_ERR: {
                exception = new DOMException(code, HIERARCHY_REQUEST_ERR_MSG);
                break;
            }

            case DOMException.INDEX_SIZE_ERR: {
                exception = new DOMException(code, INDEX_SIZE_ERR_MSG);
                break;
            }

            case DOMException.INUSE_ATTRIBUTE_ERR: {
                exception = new DOMException(code, INUSE_ATTRIBUTE_ERR_MSG);
                break;
            }

            case DOMException.INVALID_ACCESS_ERR: {
                exception = new DOMException(code, INVALID_ACCESS_ERR_MSG);
                break;
            }

            case DOMException.INVALID_CHARACTER_ERR: {
                exception = new DOMException(code, INVALID_CHARACTER_ERR_MSG);
                break;
            }

            case DOMException.INVALID_MODIFICATION_ERR: {
                exception = new DOMException(code, INVALID_MODIFICATION_ERR_MSG);
                break;
            }

            case DOMException.INVALID_STATE_ERR: {
                exception = new DOMException(code, INVALID_STATE_ERR_MSG);
                break;
            }

            case DOMException.NAMESPACE_ERR: {
                exception = new DOMException(code, NAMESPACE_ERR_MSG);
                break;
            }

            case DOMException.NOT_FOUND_ERR: {
                exception = new DOMException(code, NOT_FOUND_ERR_MSG);
                break;
            }

            case DOMException.NOT_SUPPORTED_ERR: {
                exception = new DOMException(code, NOT_SUPPORTED_ERR_MSG);
                break;
            }

            case DOMException.NO_DATA_ALLOWED_ERR: {
                exception = new DOMException(code, NO_DATA_ALLOWED_ERR_MSG);
                break;
            }

            case DOMException.NO_MODIFICATION_ALLOWED_ERR: {
                exception = new DOMException(code, NO_MODIFICATION_ALLOWED_ERR_MSG);
                break;
            }

            case DOMException.SYNTAX_ERR: {
                exception = new DOMException(code, SYNTAX_ERR_MSG);
                break;
            }

            case DOMException.WRONG_DOCUMENT_ERR: {
                exception = new DOMException(code, WRONG_DOCUMENT_ERR_MSG);
                break;
            }

            // Any code not among the fifteen cases, such as VALIDATION_ERR or TYPE_MISMATCH_ERR,
            // ends here with an unchecked exception rather than a DOMException.
            default: {
                throw new IllegalArgumentException("Invalid DOM exception code" + code);
            }
        }

        return exception;
    }
}
