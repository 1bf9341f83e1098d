package com.ralreza.server.process;

import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.process.node.FSProjectNode;
import com.ralreza.server.process.node.NodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the project nodes by kind. A new node gets the next free number as its reference name.
 */
public final class NamespaceManager extends com.ralreza.server.AbstractManager
{
    private static NamespaceManager instance = null;

    private NamespaceManager()
    {
        // Private, so getInstance() is the only way to get the manager.
        super("NAMESPACE_MANAGER_NAME", 12);
    }

    public static synchronized NamespaceManager getInstance()
    {
        if (instance == null)
        {
            instance = new NamespaceManager();
        }
        return instance;
    }

    /**
     * @param includeHidden whether hidden nodes are included
     * @param type the kind of node
     * @return the nodes of that kind
     */
    public List<FSProjectNode> getFSProjectNodes(boolean includeHidden, NodeType type)
    {
        // Arrays.asList is fixed in size. The ArrayList copy can be changed freely without
        // touching the manager.
        return new ArrayList<FSProjectNode>(Arrays.asList(list(type.name(), includeHidden, new FSProjectNode[0])));
    }

    /**
     * @return the node of that kind and reference name, or null
     */
    public FSProjectNode getFSProjectNode(String referenceName, NodeType type)
    {
        // The kind's enum name is the manager's type key. A null is returned as it is.
        return (FSProjectNode) get(type.name(), referenceName);
    }

    /**
     * Saves a node: a new one, without reference name, gets the next free number.
     *
     * @throws ManagerException if the node to replace no longer exists
     */
    public synchronized void saveFSProjectNode(FSProjectNode node) throws ManagerException
    {
        String type = node.getNodeType().name();
        // An empty reference name marks a new node; any other name replaces the stored node of
        // that name.
        if (node.getReferenceName().isEmpty())
        {
            int next = 1;
            // Hidden nodes count too, so their numbers are never handed out again. Names 1, 2 and
            // 5 give 6, and no nodes give 1; gaps are not reused. Every stored name must be a
            // number, or parseInt throws NumberFormatException.
            for (String name : getNames(type, true))
            {
                next = Math.max(next, Integer.parseInt(name) + 1);
            }
            try
            {
                node.setReferenceName(Integer.toString(next));
            }
            catch (ValidationException e)
            {
                // The number comes from Integer.toString, so a ValidationException cannot be
                // recovered from and is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            // The method is synchronized, so two new nodes saved through it cannot get the same
            // number.
            add(type, node);
        }
        else
        {
            modify(type, node);
        }
    }

    /**
     * Deletes the node of that kind whose reference name is the number.
     *
     * @throws ManagerException if there is none
     */
    public void deleteFSProjectNode(int id, NodeType type) throws ManagerException
    {
        // The number becomes its decimal text, as it did in saveFSProjectNode: 7 gives "7".
        remove(type.name(), Integer.toString(id));
    }

    @Override
    protected String[] getPolicyNames()
    {
        // Only this kind is registered. Its enum name is the type key used by every method above.
        return new String[]{NodeType.HTTP_PROXY_PROJECT_NODE.name()};
    }
}
