/*
 * Base for text-like nodes, keeping the character data as the node value and applying the DOM edit
 * operations to it. Each edit builds a whole new string and stores it with setNodeValue, so a
 * subclass override of setNodeValue sees every change. Offsets are checked against the current
 * length, an offset equal to the length is allowed, and counts that run past the end are clamped.
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

class CharacterDataImpl
        extends LeafNodeImpl
        implements CharacterData {

    CharacterDataImpl(short nodeType,
                      String nodeName,
                      String content,
                      DocumentImpl ownerDocument) {
        // Null content is stored as the empty string, so length and the edit methods always work
        // on a string.
        super(nodeType,
                nodeName,
                content == null ? "" : content,
                ownerDocument);
    }

    public final int getLength() {
        return getNodeValue().length();
    }

    public final String getData() {
        return getNodeValue();
    }

    public final void appendData(String data) {
        // Appends at the end, the same result as insertData at the current length.
        setNodeValue(getNodeValue() + data);
    }

    public final void deleteData(int offset, int count)
            throws DOMException {
        // An offset equal to the length addresses the end, so deleting there removes nothing.
        if (offset < 0 || offset > getLength() || count < 0) {
            throw DOMExceptionFactory.getDOMException(DOMException.INDEX_SIZE_ERR);
        }

        // A count that runs past the end is clamped; for example, length 5 with offset 3 and count
        // 10 keeps the first 3 characters. The count is compared with what is left, so a very large
        // count cannot overflow.
        int endIndex = offset + count;
        if (count > getLength() - offset) {
            // Deletes everything from offset to the end.
            setNodeValue(getNodeValue().substring(0, offset));
        } else {
            StringBuffer sb = new StringBuffer(getNodeValue());
            sb.delete(offset, endIndex);

            setNodeValue(sb.toString());
        }
    }

    public final void insertData(int offset, String arg)
            throws DOMException {
        // An offset equal to the length appends; for example, inserting "d" at 3 into "abc" gives
        // "abcd".
        if (offset < 0 || offset > getLength()) {
            throw DOMExceptionFactory.getDOMException(DOMException.INDEX_SIZE_ERR);
        }

        StringBuffer sb = new StringBuffer(getNodeValue());
        sb.insert(offset, arg);

        setNodeValue(sb.toString());
    }

    public final void replaceData(int offset,
                                  int count,
                                  String data)
            throws DOMException {
        // Same checks and clamping as deleteData; for example, "hello" with offset 1, count 10 and
        // data "X" becomes "hX".
        if (offset < 0 || offset > getLength() || count < 0) {
            throw DOMExceptionFactory.getDOMException(DOMException.INDEX_SIZE_ERR);
        }

        int endIndex = offset + count;
        if (count > getLength() - offset) {
            // Replaces everything from offset to the end.
            setNodeValue(getNodeValue().substring(0, offset) + data);
        } else {
            StringBuffer sb = new StringBuffer(getNodeValue());
            sb.replace(offset, endIndex, data);

            setNodeValue(sb.toString());
        }
    }

    public final void setData(String data)
            throws DOMException {
        setNodeValue(data);
    }

    public final String substringData(int offset, int count)
            throws DOMException {
        if (offset < 0 || offset > getLength() || count < 0) {
            throw DOMExceptionFactory.getDOMException(DOMException.INDEX_SIZE_ERR);
        }

        int endIndex = offset + count;
        // Clamped like deleteData: "hello" with offset 2 and count 9 returns "llo", and offset 5
        // returns the empty string.
        if (count > getLength() - offset) {
            return getNodeValue().substring(offset);
        } else {
            return getNodeValue().substring(offset, endIndex);

        }
    }
}
