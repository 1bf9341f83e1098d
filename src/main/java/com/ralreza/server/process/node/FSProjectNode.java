package com.ralreza.server.process.node;

import com.ralreza.server.BaseManagedObject;
import com.ralreza.server.ValidationException;
import com.ralreza.server.listener.http.HttpResource;

/**
 * A node of a project, held by {@link com.ralreza.server.process.NamespaceManager} under a number
 * as its reference name.
 */
public class FSProjectNode extends BaseManagedObject implements HttpResource
{
    private static final long serialVersionUID = 1L;

    /**
     * The kind of node, set by each subclass.
     */
    protected NodeType _nodeType;

    /**
     * @param displayName the display name
     * @throws IllegalArgumentException if the display name is not valid
     */
    protected FSProjectNode(String displayName)
    {
        try
        {
            setDisplayName(displayName);
        }
        catch (ValidationException e)
        {
            // ValidationException is checked. It is rethrown unchecked so subclass constructors
            // need not declare it, and its message and cause are kept.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public NodeType getNodeType()
    {
        return _nodeType;
    }
}
