/*
 * Pairs a class name with a reference name. create takes both from a live object,
 * toSerializedString writes them as a query string, and fromSerializedString reads that form back.
 * equals and hashCode compare both parts, so two descriptors for the same object count once in a
 * set.
 */
package com.ralreza.server;

import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import com.ralreza.util.LinkEncoder;

/**
 * Identifies a managed object by its class and reference name. Its serialized form is a query
 * string, <code>type=...&amp;name=...</code>; other parameters appended to it are ignored when it
 * is read back.
 *
 * @param <T> the managed object type
 */
public final class ManagedObjectDescriptor<T extends ManagedObject> implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final String TYPE = "type";
    private static final String NAME = "name";

    private final String _type;
    private final String _referenceName;

    private ManagedObjectDescriptor(String type, String referenceName)
    {
        _type = type;
        _referenceName = referenceName;
    }

    public static <T extends ManagedObject> ManagedObjectDescriptor<T> create(T managedObject)
    {
        return new ManagedObjectDescriptor<T>(managedObject.getClass().getName(), managedObject.getReferenceName());
    }

    public static ManagedObjectDescriptor<?> fromSerializedString(String serialized)
    {
        String type = null;
        String name = null;
        // A null string throws here; an empty string yields one empty parameter, which matches no
        // key and leaves both fields null.
        for (String parameter : serialized.split("&"))
        {
            int i = parameter.indexOf('=');
            // Without '=', i is -1, so the key is empty and ignored, and the value below is the
            // whole parameter.
            String key = parameter.substring(0, Math.max(i, 0));
            // For example, "type=a.B&name=x%20y&page=2" gives type "a.B" and name "x y", and page
            // is skipped; a later duplicate key overwrites an earlier one. A malformed % escape
            // throws IllegalArgumentException.
            String value = URLDecoder.decode(parameter.substring(i + 1), StandardCharsets.UTF_8);
            if (TYPE.equals(key))
            {
                type = value;
            }
            else if (NAME.equals(key))
            {
                name = value;
            }
        }
        // A missing parameter leaves its field null, and the result is typed only as
        // ManagedObject.
        return new ManagedObjectDescriptor<ManagedObject>(type, name);
    }

    public String toSerializedString()
    {
        return TYPE + "=" + LinkEncoder.encode(_type) + "&" + NAME + "=" + LinkEncoder.encode(_referenceName);
    }

    public String getManagedObjectReferenceName()
    {
        return _referenceName;
    }

    @Override
    public boolean equals(Object o)
    {
        // Objects.equals lets null fields, such as those left by a partial parse, compare equal.
        return o instanceof ManagedObjectDescriptor
                && Objects.equals(_type, ((ManagedObjectDescriptor<?>) o)._type)
                && Objects.equals(_referenceName, ((ManagedObjectDescriptor<?>) o)._referenceName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_type, _referenceName);
    }

    @Override
    public String toString()
    {
        return toSerializedString();
    }
}
