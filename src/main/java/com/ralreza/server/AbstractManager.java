package com.ralreza.server;

import com.ralreza.server.logging.ServerLogs;
import com.ralreza.server.logging.ServerLog;
import com.ralreza.util.ManagedObjectUtil;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the managers, which hold the program's managed objects by type (the internal name) and
 * reference name. Every change is checked by the manager, written to the audit log and saved to the
 * manager's file in the data folder (setting security.data.dir, by default "data"), from which the
 * objects are read back when the manager is first used. Callers always get copies of the objects
 * held, so nothing changes until it is handed back.
 */
public abstract class AbstractManager
{
    private static final ServerLog AUDIT_LOG = ServerLogs.getInstance().getAuditLog();
    /**
     * Every manager adds itself here on construction and is never removed. The list may be
     * iterated while another manager is being created.
     */
    private static final List<AbstractManager> MANAGERS = new CopyOnWriteArrayList<AbstractManager>();

    private final String _nameKey;
    private final int _number;
    /**
     * Maps type to reference name to object. Null until first use, when policies() loads it.
     * LinkedHashMap keeps the order of adding, and a put on an existing key keeps that order.
     */
    private HashMap<String, LinkedHashMap<String, ManagedObject>> _policies;

    /**
     * @param nameKey the LOGGING bundle key of the manager's name
     * @param number the manager's number, which names its data file
     */
    protected AbstractManager(String nameKey, int number)
    {
        _nameKey = nameKey;
        _number = number;
        // Only managers already created, for example through getInstance, are listed by
        // getManagers.
        MANAGERS.add(this);
    }

    /**
     * @return the managers created so far
     */
    static List<AbstractManager> getManagers()
    {
        return MANAGERS;
    }

    /**
     * Adds an object.
     *
     * @param internalName the type of the object
     * @param policy the object
     * @throws ManagerException if an object of that type has the same reference name
     */
    public synchronized void add(String internalName, ManagedObject policy) throws ManagerException
    {
        // Reference names need only be unique within one type; the same name under two types is
        // allowed.
        if (policies(internalName).containsKey(policy.getReferenceName()))
        {
            throw new ManagerException(ResourceBundleWrapper.LOGGING.getString("ABSMGR_NAME_CONFLICT", policy.getReferenceName()));
        }
        put(internalName, policy, "ABSMGR_AUDIT_ADDED");
    }

    /**
     * Replaces an object by its new state.
     *
     * @param internalName the type of the object
     * @param policy the object
     * @throws ManagerException if no object of that type has its reference name
     */
    public synchronized void modify(String internalName, ManagedObject policy) throws ManagerException
    {
        if (!policies(internalName).containsKey(policy.getReferenceName()))
        {
            throw new ManagerException(ResourceBundleWrapper.LOGGING.getString("ABSMGR_NOT_FOUND", policy.getReferenceName()));
        }
        put(internalName, policy, "ABSMGR_AUDIT_MODIFIED");
    }

    /**
     * @param internalName the type of the object
     * @param policyName the reference name
     * @return a copy of the object, or null when there is none
     */
    public synchronized ManagedObject get(String internalName, String policyName)
    {
        ManagedObject policy = policies(internalName).get(policyName);
        // The caller gets a copy, so its edits reach the held object only through modify.
        return policy == null ? null : copy(policy);
    }

    /**
     * @param internalName the type of the objects
     * @param includeHidden whether hidden objects are included
     * @param typeArray an array of the result's type
     * @return copies of the objects of the type, in the order they were added
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends ManagedObject> T[] list(String internalName, boolean includeHidden, T[] typeArray)
    {
        // If typeArray is large enough it is filled, and the slot after the last element is set to
        // null. Otherwise a new array of its runtime type is made, so new T[0] is enough.
        List<T> list = new ArrayList<T>();
        for (ManagedObject policy : policies(internalName).values())
        {
            if (includeHidden || !isHidden(policy))
            {
                list.add((T) copy(policy));
            }
        }
        return list.toArray(typeArray);
    }

    /**
     * @param internalName the type of the objects
     * @param includeHidden whether hidden objects are included
     * @return the reference names of the objects of the type
     */
    public synchronized String[] getNames(String internalName, boolean includeHidden)
    {
        List<String> names = new ArrayList<String>();
        for (ManagedObject policy : policies(internalName).values())
        {
            if (includeHidden || !isHidden(policy))
            {
                names.add(policy.getReferenceName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Removes an object.
     *
     * @param internalName the type of the object
     * @param policyName the reference name
     * @throws ManagerException if there is no such object
     */
    public synchronized void remove(String internalName, String policyName) throws ManagerException
    {
        // Only checkRemoval is consulted on removal, not checkPolicyChange. It runs before
        // anything is removed.
        checkRemoval(internalName);
        ManagedObject removed = policies(internalName).remove(policyName);
        if (removed == null)
        {
            throw new ManagerException(ResourceBundleWrapper.LOGGING.getString("ABSMGR_NOT_FOUND", policyName));
        }
        // The audit entry is written only after the save succeeds.
        save();
        audit("ABSMGR_AUDIT_REMOVED", removed);
    }

    /**
     * @return the internal names of the types this manager holds
     */
    protected abstract String[] getPolicyNames();

    /**
     * Refuses, with an unchecked exception, the removal of an object of the type. By default
     * nothing is refused.
     */
    protected void checkRemoval(String internalName)
    {
    }

    /**
     * Refuses, with an unchecked exception, a change to the objects of the type. By default nothing
     * is refused.
     */
    protected void checkPolicyChange(String internalName, ManagedObject[] policyArray)
    {
    }

    /**
     * Drops the state the manager keeps beside its objects; called before they are read. By
     * default there is none.
     */
    protected void clearState()
    {
    }

    /**
     * @return the managed object classes this manager holds, each with its adapter; by default
     *         none
     */
    protected Set<Registration<?>> getRegistrations()
    {
        return Collections.emptySet();
    }

    /**
     * A managed object class and its adapter.
     *
     * @param <T> the managed object class
     */
    protected static class Registration<T extends ManagedObject>
    {
        final Class<T> _type;
        final com.ralreza.server.gdm.ManagedObjectAdapter<T> _adapter;

        public Registration(Class<T> type, com.ralreza.server.gdm.ManagedObjectAdapter<T> adapter)
        {
            _type = type;
            _adapter = adapter;
        }
    }

    private void put(String internalName, ManagedObject policy, String auditKey)
    {
        // The check comes first, so a refusal leaves the map, the file and the audit log
        // unchanged.
        checkPolicyChange(internalName, new ManagedObject[]{policy});
        // A copy is stored, so later changes to the caller's object do not reach the held one.
        policies(internalName).put(policy.getReferenceName(), copy(policy));
        save();
        audit(auditKey, policy);
    }

    private void audit(String key, ManagedObject policy)
    {
        AUDIT_LOG.info(ResourceBundleWrapper.LOGGING.getString(key, ResourceBundleWrapper.LOGGING.getString(_nameKey),
                ManagedObjectUtil.getDisplayType(policy.getClass()), policy.getReferenceName()));
    }

    private static boolean isHidden(ManagedObject policy)
    {
        return policy instanceof BaseManagedObject && ((BaseManagedObject) policy).isHidden();
    }

    private LinkedHashMap<String, ManagedObject> policies(String internalName)
    {
        if (_policies == null)
        {
            // Clear the subclass state before loading, so it is rebuilt against the objects read.
            clearState();
            _policies = load();
        }
        // An unknown type gets an empty map that is kept, and it is saved with the next change.
        return _policies.computeIfAbsent(internalName, n -> new LinkedHashMap<String, ManagedObject>());
    }

    private File file()
    {
        // For example, number 10 with the default setting gives data/manager10.ser, relative to
        // the working directory.
        return new File(System.getProperty("security.data.dir", "data"), "manager" + _number + ".ser");
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, LinkedHashMap<String, ManagedObject>> load()
    {
        File file = file();
        // A missing or unreadable file gives an empty manager. A read failure is only logged, and
        // the next save replaces the file.
        if (file.exists())
        {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
            {
                return (HashMap<String, LinkedHashMap<String, ManagedObject>>) in.readObject();
            }
            catch (IOException | ClassNotFoundException e)
            {
                BaseManagedObject.SYSTEM_LOG.error(ResourceBundleWrapper.LOGGING.getString("ABSMGR_LOAD_FAILED", file), e);
            }
        }
        return new HashMap<String, LinkedHashMap<String, ManagedObject>>();
    }

    private void save()
    {
        File file = file();
        // Write to a temporary file first, so the old file is replaced only after the new one is
        // fully written.
        File temp = new File(file.getPath() + ".tmp");
        try
        {
            // The absolute path gives even a relative file a parent to create.
            Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp)))
            {
                out.writeObject(_policies);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            // Unchecked, so callers of add, modify and remove see an IllegalStateException, not a
            // ManagerException.
            throw new IllegalStateException(ResourceBundleWrapper.LOGGING.getString("ABSMGR_SAVE_FAILED", file), e);
        }
    }

    /**
     * Deep copy by serialization: everything the object reaches must be Serializable, or an
     * IllegalStateException follows.
     */
    private static ManagedObject copy(ManagedObject policy)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
            {
                out.writeObject(policy);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
            {
                return (ManagedObject) in.readObject();
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
