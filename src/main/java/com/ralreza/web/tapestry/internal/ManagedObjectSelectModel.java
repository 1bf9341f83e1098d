/*
 * Builds a drop-down of managed objects that holds only strings. The constructor copies each
 * object's display name and reference name into two parallel arrays, and every call to getOptions
 * builds a new list that pairs them by index.
 */
package com.ralreza.web.tapestry.internal;

import com.ralreza.server.ManagedObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.internal.OptionModelImpl;
import org.apache.tapestry5.util.AbstractSelectModel;

/**
 * Offers managed objects by display name; the value of each option is its reference name.
 */
public class ManagedObjectSelectModel extends AbstractSelectModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String[] _labels;
    private final String[] _values;

    public ManagedObjectSelectModel(ManagedObject[] objects)
    {
        // Both arrays match the input's length, so index i of each belongs to objects[i]; an empty
        // input gives no options.
        _labels = new String[objects.length];
        _values = new String[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            _labels[i] = objects[i].getDisplayName();
            _values[i] = objects[i].getReferenceName();
        }
    }

    @Override
    public List<OptionGroupModel> getOptionGroups()
    {
        // Null means no option groups, so the options are shown ungrouped.
        return null;
    }

    @Override
    public List<OptionModel> getOptions()
    {
        List<OptionModel> options = new ArrayList<OptionModel>();
        for (int i = 0; i < _values.length; i++)
        {
            options.add(new OptionModelImpl(_labels[i], _values[i]));
        }
        return options;
    }
}
