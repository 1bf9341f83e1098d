/*
 * Comment node: character data with the comment node type and the fixed name "#comment".
 */
package com.ralreza.hermes.dom;

import org.w3c.dom.Comment;
import org.w3c.dom.Node;

class CommentImpl
        extends CharacterDataImpl
        implements Comment {

    CommentImpl(String comment, DocumentImpl ownerDocument) {
        super(Node.COMMENT_NODE, "#comment", comment, ownerDocument);
    }
}
