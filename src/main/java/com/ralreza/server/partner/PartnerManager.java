package com.ralreza.server.partner;

import com.ralreza.server.ManagedObject;
import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.partner.icap.IcapPartner;
import com.ralreza.server.partner.icap.IcapPolicy;


/**
 * Holds the partners, the outside servers the gateway works with, each under its key, and their
 * policies under the same key.
 */
public final class PartnerManager extends com.ralreza.server.AbstractManager
{
    /**
     * The type name the ICAP policy is stored under. The policy's reference name is the partner
     * key.
     */
    private static final String ICAP_POLICY = "IcapPolicy";

    private static PartnerManager instance = null;

    private PartnerManager()
    {
        super("PARTNER_MANAGER_NAME", 13);
    }

    public static synchronized PartnerManager getInstance()
    {
        if (instance == null)
        {
            instance = new PartnerManager();
        }
        return instance;
    }

    /**
     * @return the policy of the partner with that key; a new one with its defaults while none is
     *         stored
     */
    public ManagedObject getPartnerPolicy(String key)
    {
        // Only the ICAP key gets a default. Any other key with nothing stored gives null.
        ManagedObject policy = get(ICAP_POLICY, key);
        if (policy == null && IcapPartner.getKeyName().equals(key))
        {
            // The default is not stored. Each call returns a new object until savePartnerPolicy
            // stores one.
            policy = new IcapPolicy();
            try
            {
                policy.setReferenceName(key);
                policy.setDisplayName(key);
            }
            catch (ValidationException e)
            {
                // The key is a constant, so a ValidationException here cannot be recovered from
                // and is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        return policy;
    }

    /**
     * @return the partner with that key, or null
     */
    public Object getPartner(String key)
    {
        // A new IcapPartner on each call; any other key gives null.
        return IcapPartner.getKeyName().equals(key) ? new IcapPartner() : null;
    }

    /**
     * Saves a partner's policy.
     */
    public synchronized void savePartnerPolicy(IcapPolicy policy) throws ManagerException
    {
        // Synchronized, so saves through this method cannot interleave between the lookup and the
        // add or modify.
        if (get(ICAP_POLICY, policy.getReferenceName()) == null)
        {
            add(ICAP_POLICY, policy);
        }
        else
        {
            modify(ICAP_POLICY, policy);
        }
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{ICAP_POLICY};
    }
}
