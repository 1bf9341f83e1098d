package com.ralreza.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralreza.server.logging.J;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> audit = new ArrayList<String>();
    private final Handler auditHandler = new Handler()
    {
        @Override
        public void publish(LogRecord record)
        {
            audit.add(record.getMessage());
        }

        @Override
        public void flush()
        {
        }

        @Override
        public void close()
        {
        }
    };

    @Before
    public void setUp()
    {
        System.setProperty("security.data.dir", folder.getRoot().getPath());
        J.getInstance().Į().addHandler(auditHandler);
    }

    @After
    public void tearDown()
    {
        J.getInstance().Į().removeHandler(auditHandler);
    }

    @Test
    public void storesChangesAuditsThemAndReadsThemBack() throws Exception
    {
        SampleManager manager = new SampleManager();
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
        assertEquals(4, audit.size());
        assertEquals("HSM manager: Managed object \"a\" modified.", audit.get(2));
        assertEquals("HSM manager: Managed object \"b\" removed.", audit.get(3));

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
