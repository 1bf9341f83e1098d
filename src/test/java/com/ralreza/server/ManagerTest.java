package com.ralreza.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp()
    {
        System.setProperty("security.data.dir", folder.getRoot().getPath());
    }

    @Test
    public void storesChangesAuditsThemAndReadsThemBack() throws Exception
    {
        SampleManager manager = new SampleManager();
        AuditRecorder audit = new AuditRecorder();
        try
        {
            manager.adapter.A(new Sample("b"));
            manager.adapter.A(new Sample("a"));
            try
            {
                manager.F(SampleManager.SAMPLE, new Sample("a"));
                fail("a duplicate name was added");
            }
            catch (ManagerException e)
            {
                assertEquals("The name \"a\" is already in use.", e.getMessage());
            }

            Sample a = manager.adapter.A("a");
            a.setDescription("changed");
            assertNull(manager.adapter.A("a").getDescription());
            manager.adapter.A(a);
            assertEquals("changed", manager.adapter.A("a").getDescription());
            assertArrayEquals(new String[]{"b", "a"}, manager.A(SampleManager.SAMPLE, false));

            manager.adapter.B("b");
            try
            {
                manager.adapter.B("b");
                fail("a missing object was removed");
            }
            catch (ManagerException e)
            {
                assertEquals("There is no \"b\".", e.getMessage());
            }
        }
        finally
        {
            audit.close();
        }
        assertEquals(4, audit.messages.size());
        assertEquals("HSM manager: Managed object \"a\" modified.", audit.messages.get(2));
        assertEquals("HSM manager: Managed object \"b\" removed.", audit.messages.get(3));

        Sample[] read = new SampleManager().adapter.A();
        assertEquals(1, read.length);
        assertEquals("changed", read[0].getDescription());
    }
    @Test
    public void dependentsAreThoseWhoseAnnotatedGetterNamesTheObject() throws Exception
    {
        SampleManager manager = new SampleManager();
        Sample parent = new Sample("parent");
        Sample child = new Sample("child");
        child.setParent("parent");
        manager.adapter.A(parent);
        manager.adapter.A(child);

        assertEquals(Collections.singleton(ManagedObjectDescriptor.create(child)), DependencyManager.getInstance().J(parent));
        assertEquals(Collections.emptySet(), DependencyManager.getInstance().J(child));
    }
}
