package com.ralreza.server.security.hsm;

import com.ralreza.server.ManagedObject;
import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.security.crypto.CryptoManager;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The manager responsible for storing and retrieving {@link HsmPolicy} objects.
 * Supports Luna HSMs.
 * 
 */
@com.ralreza.annotation.PublicApi(allMembers = false)
@com.ralreza.server.management.ManagedType(type = LunaHsmPolicy.class)
public final class HsmManager extends com.ralreza.server.AbstractManager
{

    /**
     * Second argument to the single-policy lookup in getLunaHsmPolicy, separate from the type key
     * below.
     */
    private static final String LUNA_POLICY_NAME = "LunaPolicy";
    private static final String LUNA_HSM_POLICY_NAME = "LunaHsmPolicy";
    /**
     * The only policy type this manager handles; getPolicyNames hands out a copy so callers cannot
     * change this array.
     */
    private static final String[] POLICY_NAMES = { LUNA_HSM_POLICY_NAME };
    /**
     * Shared empty array that gives the lookup its element type and serves as the result when
     * there are no policies.
     */
    private static final LunaHsmPolicy[] NO_POLICIES = new LunaHsmPolicy[0];

    /**
     * Created lazily under the class lock in getInstance, so only one instance exists.
     */
    private static HsmManager instance = null;


    /**
     * There can be only one.
     */
    private HsmManager()
    {
        super("PSC_HSM_MANAGER_NAME", 4);
    }


    /**
     * Retrieve the single instance.
     */
    @com.ralreza.annotation.PublicApi
    public static final synchronized HsmManager getInstance()
    {
        // The check and the assignment both run under the synchronized class lock, so two threads
        // never build two managers.
        if (null == instance)
        {
            instance = new HsmManager();

            // The first start, with no policy stored, gets the default one.
            if (null == instance.getLunaHsmPolicy())
            {
                try
                {
                    LunaHsmPolicy policy = new LunaHsmPolicy();
                    policy.setReferenceName(LUNA_POLICY_NAME);
                    policy.setDisplayName(LUNA_POLICY_NAME);
                    instance.addLunaHsmPolicy(policy);
                }
                catch (ManagerException | ValidationException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }

        return instance;
    }


    /**
     * Adds a {@link LunaHsmPolicy} to this manager.
     * 
     * @param policy
     *            the policy to add
     */
    protected final void addLunaHsmPolicy(LunaHsmPolicy policy) throws ManagerException
    {
        add(LUNA_HSM_POLICY_NAME, policy);
    }


    @com.ralreza.annotation.PublicApi
    public final void modifyLunaHsmPolicy(LunaHsmPolicy policy) throws ManagerException
    {
        modify(LUNA_HSM_POLICY_NAME, policy);
    }


    /**
     * Returns the <code>LunaHsmPolicy</code> associated with this manager.
     * 
     * @return the Luna HSM policy
     */
    @com.ralreza.annotation.PublicApi
    public final LunaHsmPolicy getLunaHsmPolicy()
    {
        return (LunaHsmPolicy) get(LUNA_HSM_POLICY_NAME, LUNA_POLICY_NAME);
    }


    /**
     * Returns the <code>LunaHsmPolicy</code>s associated with this manager.
     * 
     * @return the Luna HSM policies
     */
    @com.ralreza.annotation.PublicApi
    public final LunaHsmPolicy[] getLunaHsmPolicies()
    {
        return list(LUNA_HSM_POLICY_NAME, false, NO_POLICIES);
    }


    /**
     * Returns the names of the Luna HSM policies for this manager.
     * 
     * @return the names of the Luna HSM policies
     */
    public final String[] getLunaHsmPolicyNames()
    {
        return getNames(LUNA_HSM_POLICY_NAME, false);
    }


    /*
             * (non-Javadoc)
             * @see com.ralreza.server.AbstractManager#getPolicyNames()
             */
    @Override
    protected final synchronized String[] getPolicyNames()
    {
        // Returns a copy so a caller writing into the array cannot change the names the manager
        // reports.
        return POLICY_NAMES.clone();
    }


    /*
     * (non-Javadoc)
     * @see com.ralreza.server.AbstractManager#checkRemoval(java.lang.String)
     */
    @Override
    protected final void checkRemoval(String internalName)
    {
        // Null and the Luna policy name both return at once; every other name also falls through
        // with no check, so removal is never blocked here.
        if (null == internalName || internalName.equals(LUNA_HSM_POLICY_NAME))
        {
            return;
        }
    }


    /*
             * (non-Javadoc)
             * @see com.ralreza.server.AbstractManager#checkPolicyChange(java.lang.String,
             * com.ralreza.server.ManagedObject[])
             */
    @Override
    protected final void checkPolicyChange(String internalName, ManagedObject[] policyArray)
    {
        // Only Luna HSM policy changes are checked; all other names pass unchecked.
        if ((null != internalName) && LUNA_HSM_POLICY_NAME.equals(internalName))
        {
            // Reject changes while the Luna HSM is not logged in
            if (CryptoManager.usingLunaProvider()
                    && CryptoManager.isLunaLoggedOut())
            {
                // Unchecked exception, so the change stops even though this method declares no
                // checked exceptions.
                throw new IllegalStateException(ResourceBundleWrapper.LOGGING.getString("HSM_LUNA_NOT_LOGGED_IN"));
            }
        }
    }


    /*
             * (non-Javadoc)
             * @see com.ralreza.server.AbstractManager#clearState()
             */
    @Override
    protected synchronized final void clearState()
    {
        // Nothing to do
    }


    /*
     * (non-Javadoc)
     * @see com.ralreza.server.AbstractManager#getRegistrations()
     */
    @Override
    protected final Set<Registration<?>> getRegistrations()
    {
        Set<Registration<?>> s = new LinkedHashSet<Registration<?>>();
        // The only registration: Luna policies mapped to handler LunaHsmPolicyAdapter. The ordered
        // set keeps insertion order for callers.
        s.add(new Registration(LunaHsmPolicy.class, new LunaHsmPolicyAdapter()));
        return s;
    }

}
