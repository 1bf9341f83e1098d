package com.ralreza.server;

import com.ralreza.annotation.Dependency;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds which managed objects depend on another: an object depends on the one that a getter of it,
 * annotated {@link Dependency} with that object's type, names.
 */
public final class DependencyManager
{
    private static final DependencyManager INSTANCE = new DependencyManager();

    private DependencyManager()
    {
    }

    public static DependencyManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param mo a managed object
     * @return the objects, held by the managers created so far, that depend on it
     */
    public Set<ManagedObjectDescriptor<?>> getDependents(ManagedObject mo)
    {
        // Descriptors are equal by type and name, so a user with several matching getters is
        // listed once.
        Set<ManagedObjectDescriptor<?>> users = new LinkedHashSet<ManagedObjectDescriptor<?>>();
        for (AbstractManager manager : AbstractManager.getManagers())
        {
            // Only managers that override getRegistrations are searched; the default set is empty.
            for (AbstractManager.Registration<?> registration : manager.getRegistrations())
            {
                for (ManagedObject user : registration._adapter.getAll())
                {
                    // getMethods includes inherited public methods, so annotated getters of
                    // superclasses count too.
                    for (Method getter : user.getClass().getMethods())
                    {
                        Dependency dependency = getter.getAnnotation(Dependency.class);
                        // isInstance lets a dependency typed to a supertype match any subtype.
                        // Matching is by reference name only, and a null result from a getter
                        // never matches.
                        if (dependency != null && dependency.type().isInstance(mo)
                                && mo.getReferenceName().equals(invoke(getter, user)))
                        {
                            users.add(ManagedObjectDescriptor.create(user));
                        }
                    }
                }
            }
        }
        return users;
    }

    private static Object invoke(Method getter, ManagedObject user)
    {
        try
        {
            return getter.invoke(user);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            // A getter that throws ends the whole search.
            throw new IllegalStateException(e);
        }
    }
}
