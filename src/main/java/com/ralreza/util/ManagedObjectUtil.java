package com.ralreza.util;

import com.ralreza.annotation.DisplayType;
import com.ralreza.server.ManagedObject;
import com.ralreza.server.ValidationException;
import com.ralreza.util.resources.ResourceBundleWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * The rules that all managed objects share: names, display, identity and search.
 */
public final class ManagedObjectUtil
{
    /**
     * The longest name a managed object may have.
     */
    public static final int MAXIMUM_NAME_LENGTH = 80;

    /**
     * Names hold no control characters and none of the characters that links and markup give a
     * meaning to.
     */
    private static final Pattern VALID_NAME = Pattern.compile("[^<>&\"'\\\\/%?#\\p{Cntrl}]+");

    private ManagedObjectUtil()
    {
    }

    /**
     * @param mo a managed object
     * @return the parameters shown for the object, in a map the caller may add to
     */
    public static Map<String, String> getParameters(ManagedObject mo)
    {
        // Insertion-ordered, so the name comes before the type wherever the map is listed.
        // Callers' additions follow after them.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(ResourceBundleWrapper.LOGGING.getString("MO_PARAMETER_NAME"), mo.getDisplayName());
        map.put(ResourceBundleWrapper.LOGGING.getString("MO_PARAMETER_TYPE"), getDisplayType(mo.getClass()));
        return map;
    }

    /**
     * @param c a managed object class
     * @return the display type of the nearest class up the hierarchy that declares one
     */
    public static String getDisplayType(Class<?> c)
    {
        Class<?> type = c;
        // A class with no DisplayType anywhere up to Object walks on to null and throws
        // NullPointerException. So every managed object class must inherit one.
        while (type.getAnnotation(DisplayType.class) == null)
        {
            type = type.getSuperclass();
        }
        return ResourceBundleWrapper.LOGGING.getString(type.getAnnotation(DisplayType.class).key());
    }

    /**
     * Refuses a change of an immutable name.
     *
     * @param currentName the name now
     * @param newName the name asked for
     * @throws ValidationException if the names differ
     */
    public static void checkNameUnchanged(String currentName, String newName) throws ValidationException
    {
        // Null equals null here, so an unnamed object may stay unnamed.
        if (!Objects.equals(currentName, newName))
        {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("MO_NAME_IMMUTABLE", currentName));
        }
    }

    /**
     * Checks a name: it must not be blank, may be up to {@link #MAXIMUM_NAME_LENGTH} characters
     * long and may not hold control characters or any of <code>&lt; &gt; &amp; " ' \ / % ? #</code>.
     *
     * @param name the name
     * @throws ValidationException if the name breaks a rule
     */
    public static void validateName(String name) throws ValidationException
    {
        // Checked first, so an empty or blank name gets the required message and not the invalid
        // one.
        if (StringUtils.isBlank(name))
        {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("MO_NAME_REQUIRED"));
        }
        // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as two.
        // A name of exactly 80 chars passes.
        if (name.length() > MAXIMUM_NAME_LENGTH)
        {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("MO_NAME_TOO_LONG", MAXIMUM_NAME_LENGTH));
        }
        // matches() requires the whole name to avoid the listed characters. \p{Cntrl} covers only
        // the ASCII controls, 0 to 31 and 127.
        if (!VALID_NAME.matcher(name).matches())
        {
            throw new ValidationException(ResourceBundleWrapper.LOGGING.getString("MO_NAME_INVALID", name));
        }
    }

    /**
     * @return the display type and display name of the object
     */
    public static String getDisplayString(ManagedObject mo)
    {
        return ResourceBundleWrapper.LOGGING.getString("MO_DISPLAY_STRING", getDisplayType(mo.getClass()), mo.getDisplayName());
    }

    /**
     * @return the display type, display name and reference name of the object
     */
    public static String getDetailedDisplayString(ManagedObject mo)
    {
        return ResourceBundleWrapper.LOGGING.getString("MO_DETAILED_DISPLAY_STRING", getDisplayType(mo.getClass()), mo.getDisplayName(),
                mo.getReferenceName());
    }

    /**
     * Serializes access records.
     *
     * @param format the format, of which there is one: Java serialization in Base64
     * @param accessRecords the records, or null
     * @return the serialized records, or null
     */
    public static String serializeAccessRecords(int format, k[] accessRecords)
    {
        // Null in gives null out, so an absent list stays absent and does not become an empty one.
        if (accessRecords == null)
        {
            return null;
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closed before the bytes are read, so the stream's buffered data reaches them.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
            {
                out.writeObject(accessRecords);
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        }
        catch (IOException e)
        {
            // Writing to memory fails only when a record cannot be serialized, and that surfaces
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads serialized access records back.
     *
     * @param format the format, see {@link #serializeAccessRecords(int, k[])}
     * @param serialized the serialized records, or null
     * @return the records, or null
     */
    public static k[] deserializeAccessRecords(int format, String serialized)
    {
        // Null mirrors serializeAccessRecords: no records were stored.
        if (serialized == null)
        {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(serialized))))
        {
            return (k[]) in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return whether the other object is a managed object of the same class and reference name
     */
    public static boolean equals(ManagedObject mo, Object other)
    {
        // Only the exact same class compares equal, not a subclass, which keeps equality
        // symmetric. Two objects of one class with null reference names are equal.
        return other != null && mo.getClass() == other.getClass()
                && Objects.equals(mo.getReferenceName(), ((ManagedObject) other).getReferenceName());
    }

    /**
     * @return the hash code of the object's class and reference name
     */
    public static int hashCode(ManagedObject mo)
    {
        // Built from the same two things equals compares, so equal objects hash alike.
        return Objects.hash(mo.getClass().getName(), mo.getReferenceName());
    }

    /**
     * @return the class and reference name of the object
     */
    public static String toString(ManagedObject mo)
    {
        return mo.getClass().getSimpleName() + "[" + mo.getReferenceName() + "]";
    }

    /**
     * @param search the search text, or blank for all
     * @param mo a managed object
     * @return whether the object's display or reference name holds the search text, ignoring case
     */
    public static boolean matchesSearch(String search, ManagedObject mo)
    {
        // A blank search matches every object.
        if (StringUtils.isBlank(search))
        {
            return true;
        }
        // Surrounding spaces in the search are ignored. Locale.ROOT keeps case folding the same on
        // every server locale, for example for the Turkish dotted and dotless i.
        String text = search.trim().toLowerCase(Locale.ROOT);
        return String.valueOf(mo.getDisplayName()).toLowerCase(Locale.ROOT).contains(text)
                || String.valueOf(mo.getReferenceName()).toLowerCase(Locale.ROOT).contains(text);
    }
}
