/*
 * Turns Localizable items into drop-down options, showing each item's localized label and
 * submitting its value. Labels are looked up once, in the constructor, and getOptions returns that
 * same list on every call.
 */
package com.ralreza.web.tapestry.internal;

import com.ralreza.web.Localizable;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.internal.OptionModelImpl;
import org.apache.tapestry5.util.AbstractSelectModel;

/**
 * Offers values under their localized labels.
 */
public class LocalizableSelectModel extends AbstractSelectModel
{
    private final List<OptionModel> _options = new ArrayList<OptionModel>();

    public LocalizableSelectModel(List<Localizable> items)
    {
        for (Localizable item : items)
        {
            // getLabel fetches the WEBADMIN message here, so the label keeps the text it had when
            // the model was built.
            _options.add(new OptionModelImpl(item.getLabel(), item.getValue()));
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
        return _options;
    }
}
