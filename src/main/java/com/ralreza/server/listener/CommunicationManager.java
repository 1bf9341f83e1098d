package com.ralreza.server.listener;

import com.ralreza.server.ManagedObject;
import com.ralreza.server.listener.s3.S3RemotePolicy;
import com.ralreza.server.listener.sftp.SftpRemotePolicy;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.lang.reflect.Array;

/**
 * Holds the network policies, each class of them under its simple name.
 */
public final class CommunicationManager extends com.ralreza.server.AbstractManager
{
    private static CommunicationManager instance = null;

    private CommunicationManager()
    {
        super("CM_MANAGER_NAME", 9);
    }

    public static synchronized CommunicationManager getInstance()
    {
        // Created on the first request and then kept.
        if (instance == null)
        {
            instance = new CommunicationManager();
        }
        return instance;
    }

    /**
     * @return the setting security.address.check: whether server addresses must be valid IP
     *         addresses or host names, true by default
     */
    public boolean isAddressCheckEnabled()
    {
        // Read on every call, so changing the system property takes effect at once. An unset
        // property gives true. Any value other than "true" in any case gives false: "yes" and "1"
        // turn the check off.
        return Boolean.parseBoolean(System.getProperty("security.address.check", "true"));
    }

    /**
     * @return the policy of the class with that name
     * @throws PolicyNotFoundException if there is none
     */
    public <T extends NetworkPolicy> T getPolicy(String name, Class<T> type) throws PolicyNotFoundException
    {
        // Policies are keyed by their class's simple name. Two policy classes with the same simple
        // name in different packages would share one key.
        ManagedObject policy = get(type.getSimpleName(), name);
        if (policy == null)
        {
            // The message comes from the LOGGING bundle and names the policy asked for.
            throw new PolicyNotFoundException(ResourceBundleWrapper.LOGGING.getString("ABSMGR_NOT_FOUND", name));
        }
        return type.cast(policy);
    }

    /**
     * @return all the policies of the class
     */
    @SuppressWarnings("unchecked")
    public <T extends NetworkPolicy> T[] getPolicies(Class<T> type)
    {
        // Built as in ManagedObjectAdapter.getAll(): an empty array of the class made by
        // reflection, with hidden policies left out.
        return list(type.getSimpleName(), false, (T[]) Array.newInstance(type, 0));
    }

    @Override
    protected String[] getPolicyNames()
    {
        // These keys must match what getPolicy and getPolicies derive from the class, so a new
        // policy class needs its simple name here.
        return new String[]{SftpRemotePolicy.class.getSimpleName(), S3RemotePolicy.class.getSimpleName()};
    }
}
