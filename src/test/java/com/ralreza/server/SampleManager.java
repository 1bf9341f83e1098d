/*
 * Test manager that handles one policy type, Sample, stored through a single adapter.
 * getRegistrations ties the Sample class to that adapter.
 */
package com.ralreza.server;

import java.util.Collections;
import java.util.Set;

/**
 * A manager of {@link Sample}s for the tests.
 */
public class SampleManager extends AbstractManager
{
    public static final String SAMPLE = "Sample";

    /**
     * The adapter is created as an anonymous subclass and is public so tests call save, get,
     * getAll and delete on it directly.
     */
    public final com.ralreza.server.gdm.ManagedObjectAdapter<Sample> adapter = new com.ralreza.server.gdm.ManagedObjectAdapter<Sample>(this, SAMPLE, Sample.class)
    {
    };

    public SampleManager()
    {
        super("PSC_HSM_MANAGER_NAME", 99);
    }

    @Override
    protected String[] getPolicyNames()
    {
        return new String[]{SAMPLE};
    }

    @Override
    protected Set<Registration<?>> getRegistrations()
    {
        return Collections.<Registration<?>>singleton(new Registration<Sample>(Sample.class, adapter));
    }
}
