package com.ralreza.server.gdm;

import com.ralreza.server.D;
import com.ralreza.server.ManagedObject;
import com.ralreza.server.ManagerException;

import java.lang.reflect.Array;

/**
 * Adapter through which the web console reads and changes the managed objects of one type in
 * their manager.
 *
 * @param <T> the managed object type
 */
public abstract class A<T extends ManagedObject>
{
    private final D _manager;
    private final String _internalName;
    private final Class<T> _type;

    /**
     * @param manager the manager of the objects
     * @param internalName the manager's name of their type
     * @param type their class
     */
    protected A(D manager, String internalName, Class<T> type)
    {
        _manager = manager;
        _internalName = internalName;
        _type = type;
    }

    /**
     * @return all the objects
     */
    @SuppressWarnings("unchecked")
    public T[] A()
    {
        return _manager.A(_internalName, false, (T[]) Array.newInstance(_type, 0));
    }

    /**
     * @param referenceName the object's reference name
     * @return the object, or null when there is none
     * @throws ManagerException if the manager fails
     */
    public T A(String referenceName) throws ManagerException
    {
        return _type.cast(_manager.E(_internalName, referenceName));
    }

    /**
     * Saves an object: adds it when its reference name is new, otherwise replaces the stored one.
     *
     * @param managedObject the object
     * @throws ManagerException if the manager refuses it
     */
    public void A(T managedObject) throws ManagerException
    {
        if (A(managedObject.getReferenceName()) == null)
        {
            _manager.F(_internalName, managedObject);
        }
        else
        {
            _manager.D(_internalName, managedObject);
        }
    }

    /**
     * Deletes an object.
     *
     * @param referenceName the object's reference name
     * @throws ManagerException if there is no such object
     */
    public void B(String referenceName) throws ManagerException
    {
        _manager.C(_internalName, referenceName);
    }
}
