/*
 * Drives a SampleManager against a temporary data directory to check persistence, duplicate and
 * missing-name errors, auditing, and dependency lookup. Objects read through the adapter are
 * copies, so a change shows only after save, and a second manager reads what the first one stored.
 */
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
        // Points storage at a fresh folder before each test so saved objects do not carry over
        // between tests.
        System.setProperty("security.data.dir", folder.getRoot().getPath());
    }

    @Test
    public void storesChangesAuditsThemAndReadsThemBack() throws Exception
    {
        SampleManager manager = new SampleManager();
        AuditRecorder audit = new AuditRecorder();
        try
        {
            manager.adapter.save(new Sample("b"));
            manager.adapter.save(new Sample("a"));
            try
            {
                manager.add(SampleManager.SAMPLE, new Sample("a"));
                fail("a duplicate name was added");
            }
            catch (ManagerException e)
            {
                assertEquals("The name \"a\" is already in use.", e.getMessage());
            }

            Sample a = manager.adapter.get("a");
            a.setDescription("changed");
            // The object returned by get is a copy, so the unsaved change is not visible yet.
            assertNull(manager.adapter.get("a").getDescription());
            manager.adapter.save(a);
            assertEquals("changed", manager.adapter.get("a").getDescription());
            // Names come back in the order the objects were first saved, b before a, not sorted.
            assertArrayEquals(new String[]{"b", "a"}, manager.getNames(SampleManager.SAMPLE, false));

            manager.adapter.delete("b");
            try
            {
                manager.adapter.delete("b");
                fail("a missing object was removed");
            }
            catch (ManagerException e)
            {
                assertEquals("There is no \"b\".", e.getMessage());
            }
        }
        finally
        {
            // Closing before the asserts stops further audit records from landing in the list.
            audit.close();
        }
        // Four records: the two saves of new objects, the change to a and the removal of b; the
        // failed add and the failed delete wrote none.
        assertEquals(4, audit.messages.size());
        assertEquals("HSM manager: Managed object \"a\" modified.", audit.messages.get(2));
        assertEquals("HSM manager: Managed object \"b\" removed.", audit.messages.get(3));

        // A new manager reads the stored data, which holds only a with its saved description.
        Sample[] read = new SampleManager().adapter.getAll();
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
        manager.adapter.save(parent);
        manager.adapter.save(child);

        // child's getParent carries @Dependency(type = Sample.class) and returns parent, so child
        // is parent's only dependent; nothing names child, so it has none.
        assertEquals(Collections.singleton(ManagedObjectDescriptor.create(child)), DependencyManager.getInstance().getDependents(parent));
        assertEquals(Collections.emptySet(), DependencyManager.getInstance().getDependents(child));
    }
}
