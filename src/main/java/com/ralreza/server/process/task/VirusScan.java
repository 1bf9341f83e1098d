package com.ralreza.server.process.task;

/**
 * The virus scan of messages through the ICAP partner.
 */
public final class VirusScan
{
    /**
     * What is done with an infected message.
     */
    public enum Action
    {
        /**
         * IcapPolicy defaults to BLOCK; REPLACE uses the policy's replacement text.
         */
        BLOCK, REPLACE, REMOVE, FLAG
    }

    private VirusScan()
    {
    }
}
