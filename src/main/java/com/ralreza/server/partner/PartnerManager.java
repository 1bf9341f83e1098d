package com.ralreza.server.partner;

import com.ralreza.server.ManagedObject;
import com.ralreza.server.ManagerException;
import com.ralreza.server.ValidationException;
import com.ralreza.server.partner.icap.A;
import com.ralreza.server.partner.icap.IcapPolicy;


/**
 * Holds the partners, the outside servers the gateway works with, each under its key, and their
 * policies under the same key.
 */
public final class PartnerManager extends com.ralreza.server.D
{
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
    public ManagedObject ¥(String key)
    {
        ManagedObject policy = E(ICAP_POLICY, key);
        if (policy == null && A.getKeyName().equals(key))
        {
            policy = new IcapPolicy();
            try
            {
                policy.setReferenceName(key);
                policy.setDisplayName(key);
            }
            catch (ValidationException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return policy;
    }

    /**
     * @return the partner with that key, or null
     */
    public Object ª(String key)
    {
        return A.getKeyName().equals(key) ? new A() : null;
    }

    /**
     * Saves a partner's policy.
     */
    public synchronized void A(IcapPolicy policy) throws ManagerException
    {
        if (E(ICAP_POLICY, policy.getReferenceName()) == null)
        {
            F(ICAP_POLICY, policy);
        }
        else
        {
            D(ICAP_POLICY, policy);
        }
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{ICAP_POLICY};
    }
}
