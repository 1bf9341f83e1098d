package com.ralreza.auth.rsa;

import com.ralreza.server.ManagerException;

import java.io.IOException;

import securid.agent.Agent;
import securid.agent.AgentException;

/**
 * The program's bridge to the RSA SecurID authentication agent of each policy.
 */
public final class RsaAgent
{
    private RsaAgent()
    {
    }

    private static Agent agent(RsaPolicy policy)
    {
        // A new agent is made for every call, keyed by the policy's reference name.
        return new Agent(policy.getReferenceName());
    }

    /**
     * Clears the node secret, in the agent and in the stored policy.
     */
    public static void clearNodeSecret(RsaPolicy policy) throws IOException, ManagerException
    {
        // The agent is cleared first, so if it throws, the stored secret is left as it was.
        agent(policy).clearNodeSecret();
        policy.setNodeSecret(null);
        save(policy);
    }

    /**
     * @return the agent's debug log
     */
    public static byte[] getDebugLog(RsaPolicy policy) throws IOException
    {
        return agent(policy).getDebugLog();
    }

    /**
     * Tests that an authentication server can be reached; the first success gives the policy its
     * node secret, which is stored.
     *
     * @throws AgentException if no server can be reached
     */
    public static void test(RsaPolicy policy) throws IOException, AgentException, ManagerException
    {
        byte[] secret = agent(policy).test(policy.getServerConfiguration(), policy.getNodeSecret());
        // Compares references: any array other than the one passed in is stored, even one with
        // equal bytes.
        if (secret != policy.getNodeSecret())
        {
            policy.setNodeSecret(secret);
            save(policy);
        }
    }

    /**
     * @return the servers of the policy's configuration
     * @throws AgentException if the configuration cannot be read
     */
    public static RsaServerStatus getServerStatus(RsaPolicy policy) throws AgentException
    {
        Agent.Config config = agent(policy).read(policy.getServerConfiguration());
        RsaServerStatus status = new RsaServerStatus();
        for (Agent.Server server : config.servers)
        {
            status.getServers().add(new RsaServerStatus.Server(server.name, server.address));
        }
        status.setProtocol(config.protocol);
        // The port is kept as text, e.g. 5500 becomes "5500".
        status.setPort(Integer.toString(config.port));
        return status;
    }

    /**
     * Stores the node secret of a policy that is stored.
     */
    private static void save(RsaPolicy policy) throws ManagerException
    {
        // The given policy may be a separate object; its secret is copied onto the manager's own
        // policy, and nothing is saved when the manager holds none by that name.
        RsaPolicy stored = RsaAuthManager.getInstance().getRsaPolicy(policy.getReferenceName());
        if (stored != null)
        {
            stored.setNodeSecret(policy.getNodeSecret());
            new RsaPolicyAdapter().save(stored);
        }
    }
}
