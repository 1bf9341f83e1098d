package com.ralreza.server.gdm;

import com.ralreza.server.AbstractManager;
import com.ralreza.server.ManagedObject;
import com.ralreza.server.ManagerException;

import java.lang.reflect.Array;

/**
 * Adapter through which the web console reads and changes the managed objects of one type in
 * their manager.
 *
 * @param <T> the managed object type
 */
public abstract class ManagedObjectAdapter<T extends ManagedObject>
{
    /**
     * Every call goes to this manager under _internalName, which must be a type name the manager
     * holds.
     */
    private final AbstractManager _manager;
    private final String _internalName;
    private final Class<T> _type;

    /**
     * @param manager the manager of the objects
     * @param internalName the manager's name of their type
     * @param type their class
     */
    protected ManagedObjectAdapter(AbstractManager manager, String internalName, Class<T> type)
    {
        _manager = manager;
        _internalName = internalName;
        _type = type;
    }

    /**
     * @return all the objects
     */
    @SuppressWarnings("unchecked")
    public T[] getAll()
    {
        // A T[] cannot be made from the type parameter alone, so an empty one is made by
        // reflection from the class. false leaves hidden objects out.
        return _manager.list(_internalName, false, (T[]) Array.newInstance(_type, 0));
    }

    /**
     * @param referenceName the object's reference name
     * @return the object, or null when there is none
     * @throws ManagerException if the manager fails
     */
    public T get(String referenceName) throws ManagerException
    {
        // A null from the manager passes through the cast. An object of another class under this
        // name fails with ClassCastException.
        return _type.cast(_manager.get(_internalName, referenceName));
    }

    /**
     * Saves an object: adds it when its reference name is new, otherwise replaces the stored one.
     *
     * @param managedObject the object
     * @throws ManagerException if the manager refuses it
     */
    public void save(T managedObject) throws ManagerException
    {
        // The reference name alone decides between add and modify. A ManagerException from this
        // lookup propagates before anything is written.
        if (get(managedObject.getReferenceName()) == null)
        {
            _manager.add(_internalName, managedObject);
        }
        else
        {
            _manager.modify(_internalName, managedObject);
        }
    }

    /**
     * Deletes an object.
     *
     * @param referenceName the object's reference name
     * @throws ManagerException if there is no such object
     */
    public void delete(String referenceName) throws ManagerException
    {
        _manager.remove(_internalName, referenceName);
    }
}
