package com.ralreza.server.security.ssh;

/**
 * The kinds of SSH key the program generates.
 */
public enum SshKeyType
{
    /**
     * The algorithm names go to KeyPairGenerator.getInstance as they are, so they must be the
     * JDK's names.
     */
    SSH2_DSA("DSA"),
    SSH2_RSA("RSA");

    private final String _algorithm;

    private SshKeyType(String algorithm)
    {
        _algorithm = algorithm;
    }

    /**
     * @return the JDK's name of the key algorithm
     */
    public String getAlgorithm()
    {
        return _algorithm;
    }
}
