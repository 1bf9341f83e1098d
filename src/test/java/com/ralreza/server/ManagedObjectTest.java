/*
 * Checks BaseManagedObject's rules through the Sample subclass: how names, labels and descriptions
 * are normalized and validated, how links come from class annotations, what equality rests on, how
 * descriptors serialize, and which accessors the bean introspector sees. Each rejected change is
 * followed by a check that the previous value survived, so setters must validate before they
 * assign.
 */
package com.ralreza.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ManagedObjectTest
{
    @Test
    public void namesAreTrimmedValidatedAndKeptWhenImmutable() throws Exception
    {
        Sample sample = new Sample("  first one ");
        assertEquals("first one", sample.getReferenceName());
        assertEquals("first one", sample.getDisplayName());

        // The last bad name is 81 copies of n: a new char array is all zeros and replace turns
        // each zero into n.
        for (String bad : new String[]{" ", "a/b", "x<y", new String(new char[81]).replace('\0', 'n')})
        {
            try
            {
                sample.setReferenceName(bad);
                fail("accepted " + bad);
            }
            catch (ValidationException e)
            {
                assertEquals("first one", sample.getReferenceName());
            }
        }

        sample.setMutableReferenceName(false);
        // Once names are immutable, setting the same name again, even with different surrounding
        // space, is still accepted because it trims to the current one.
        sample.setReferenceName(" first one");
        try
        {
            sample.setReferenceName("second");
            fail("an immutable name changed");
        }
        catch (ValidationException e)
        {
            assertEquals("first one", sample.getReferenceName());
        }
    }

    @Test
    public void labelsAreCheckedAsAWhole() throws Exception
    {
        Sample sample = new Sample("s");
        // Each label is trimmed, so ' blue ' is stored as blue.
        sample.setLabels(Arrays.asList("red", " blue "));
        assertEquals(Arrays.asList("red", "blue"), sample.getLabels());

        // Each bad list starts with a valid label; because the list is rejected whole, red and
        // blue survive untouched.
        List<String> tooLong = Arrays.asList("ok", new String(new char[41]).replace('\0', 'l'));
        List<String> blank = Arrays.asList("ok", "  ");
        for (List<String> bad : Arrays.asList(tooLong, blank))
        {
            try
            {
                sample.setLabels(bad);
                fail("accepted " + bad);
            }
            catch (ValidationException e)
            {
                assertEquals(Arrays.asList("red", "blue"), sample.getLabels());
            }
        }

        // null is allowed and clears the labels rather than failing validation.
        sample.setLabels(null);
        assertNull(sample.getLabels());
    }

    @Test
    public void descriptionIsCutAt1024Characters() throws Exception
    {
        Sample sample = new Sample("s");
        sample.setDescription(new String(new char[1500]).replace('\0', 'd'));
        // 1500 characters are cut, not rejected, keeping the first 1024.
        assertEquals(1024, sample.getDescription().length());
    }

    @Test
    public void linksComeFromTheClassAnnotationsWithEncodedParameters() throws Exception
    {
        Sample sample = new Sample("my sample");
        sample.setParent("a&b");
        // The reference name fills the DetailLink format path-encoded, so its space becomes %20.
        assertEquals("/webadmin/sample/Policy/my%20sample", sample.getLink());
        // The list link uses getListParam, here the parent, query-encoded so & becomes %26 and
        // cannot split the query.
        assertEquals("/showSamples.do?group=a%26b", sample.getListLink());
        assertEquals("default.png", sample.getIcon());
        assertEquals("Managed object", sample.getDisplayType());
    }

    @Test
    public void identityIsClassAndReferenceName() throws Exception
    {
        Sample a = new Sample("same");
        Sample b = new Sample("same");
        b.setDescription("other");
        // Equality and hash code ignore the description.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new Sample("other"));
        assertEquals("Sample[same]", a.toString());
    }

    @Test
    public void descriptorRoundTripsAlsoWithALabelAppended() throws Exception
    {
        // The + and = in the name would be misread in a query-style string unless encoded, so the
        // round trip checks the encoding.
        Sample sample = new Sample("a + b = c");
        String serialized = sample.getSerializedDescriptor();
        ManagedObjectDescriptor<?> descriptor = ManagedObjectDescriptor.fromSerializedString(serialized);
        assertEquals(ManagedObjectDescriptor.create(sample), descriptor);
        assertEquals("a + b = c", descriptor.getManagedObjectReferenceName());
        // An extra label parameter appended to the string is ignored when parsing.
        assertEquals(descriptor, ManagedObjectDescriptor.fromSerializedString(serialized + "&label=red%20one"));
        assertEquals(serialized, descriptor.toSerializedString());
    }

    @Test
    public void introspectorLeavesTheExcludedAccessorsOut() throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (PropertyDescriptor pd : Introspector.getBeanInfo(Sample.class).getPropertyDescriptors())
        {
            names.add(pd.getName());
        }
        assertTrue(names.containsAll(Arrays.asList("referenceName", "displayName", "labels", "parent")));
        // These accessors exist on the object but are left out of the bean info.
        assertFalse(names.contains("accessRecords"));
        assertFalse(names.contains("mutableReferenceName"));
        assertFalse(names.contains("mutableDisplayName"));
    }
}
