/*
 * Stand-in for the RSA SecurID authentication agent (a sign-in service): its error.
 */
package securid.agent;

/**
 * An error of the agent.
 */
public class AgentException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AgentException(String message)
    {
        super(message);
    }
}
