/*
 * Stand-in for the RSA SecurID authentication agent and its authentication servers (a sign-in
 * service). Its server configuration is plain text of its own:
 *
 *     protocol=tcp
 *     port=5500
 *     server=primary 127.0.0.1
 *     server=replica 10.0.0.2
 *
 * A test opens a TCP connection to the configured servers in turn, with a time-out; the first
 * success gives the agent a node secret. Each operation is recorded with its result in the
 * agent's debug log, a file per agent in the folder named by the setting securid.agent.dir
 * ("data/securid" by default).
 */
package securid.agent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The agent of one user of the authentication service.
 */
public final class Agent
{
    private static final int TIMEOUT_MS = 3000;
    private static final int NODE_SECRET_BYTES = 16;

    /**
     * An authentication server: its name and address.
     */
    public static final class Server implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public final String name;
        public final String address;

        Server(String name, String address)
        {
            this.name = name;
            this.address = address;
        }
    }

    /**
     * A server configuration: the servers, and the port and protocol they serve on.
     */
    public static final class Config
    {
        public final List<Server> servers = new ArrayList<Server>();
        public String protocol;
        public int port;
    }

    private final File _log;

    /**
     * @param name the agent's name, which names its debug log
     */
    public Agent(String name)
    {
        _log = new File(System.getProperty("securid.agent.dir", "data/securid"), name + ".log");
    }

    /**
     * Reads a server configuration.
     *
     * @throws AgentException if it is empty or a line is not understood
     */
    public Config read(byte[] configuration) throws AgentException
    {
        Config config = new Config();
        String text = configuration == null ? "" : new String(configuration, StandardCharsets.UTF_8);
        for (String line : text.split("\\R"))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            String[] entry = line.split("=", 2);
            if (entry.length == 2 && entry[0].trim().equals("server") && entry[1].trim().split("\\s+").length == 2)
            {
                String[] server = entry[1].trim().split("\\s+");
                config.servers.add(new Server(server[0], server[1]));
            }
            else if (entry.length == 2 && entry[0].trim().equals("protocol"))
            {
                config.protocol = entry[1].trim();
            }
            else if (entry.length == 2 && entry[0].trim().equals("port") && entry[1].trim().matches("\\d{1,5}"))
            {
                config.port = Integer.parseInt(entry[1].trim());
            }
            else
            {
                throw new AgentException("Configuration line not understood: " + line);
            }
        }
        if (config.servers.isEmpty() || config.port == 0)
        {
            throw new AgentException("The configuration names no server or no port");
        }
        return config;
    }

    /**
     * Reaches the first configured server that answers.
     *
     * @param configuration the server configuration
     * @param nodeSecret the node secret held, or null
     * @return the node secret: the one held, or a new one when none was
     * @throws AgentException if no server can be reached
     */
    public byte[] test(byte[] configuration, byte[] nodeSecret) throws IOException, AgentException
    {
        Config config;
        try
        {
            config = read(configuration);
        }
        catch (AgentException e)
        {
            log("test failed: " + e.getMessage());
            throw e;
        }
        for (Server server : config.servers)
        {
            try (Socket socket = new Socket())
            {
                // Only a TCP connection is opened, with no authentication exchange, and the
                // protocol setting is never used.
                socket.connect(new InetSocketAddress(server.address, config.port), TIMEOUT_MS);
                byte[] secret = nodeSecret;
                if (secret == null || secret.length == 0)
                {
                    // The secret is made here at random, while in the real service the
                    // authentication server issues it.
                    secret = new byte[NODE_SECRET_BYTES];
                    new SecureRandom().nextBytes(secret);
                    log("node secret received from " + server.name);
                }
                log("test succeeded: " + server.name + " (" + server.address + ":" + config.port + ")");
                return secret;
            }
            catch (IOException e)
            {
                log("test of " + server.name + " (" + server.address + ":" + config.port + ") failed: " + e.getMessage());
            }
        }
        throw new AgentException("No authentication server could be reached");
    }

    /**
     * Forgets the node secret; the next test receives a new one.
     */
    public void clearNodeSecret() throws IOException
    {
        // This only records the clearing, because this stub holds no node secret to delete.
        log("node secret cleared");
    }

    /**
     * @return the debug log, empty while nothing was recorded
     */
    public byte[] getDebugLog() throws IOException
    {
        return _log.exists() ? Files.readAllBytes(_log.toPath()) : new byte[0];
    }

    private void log(String line) throws IOException
    {
        Files.createDirectories(_log.getAbsoluteFile().getParentFile().toPath());
        Files.write(_log.toPath(), (new Date() + " " + line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }
}
