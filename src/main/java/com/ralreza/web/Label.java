package com.ralreza.web;

import java.io.Serializable;
import java.util.List;

/**
 * A label and the items that carry it, as a list page groups them.
 *
 * @param <T> the item type
 */
public class Label<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _name;
    private List<T> _items;

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public List<T> getItems()
    {
        return _items;
    }

    /**
     * The list is kept as given, not copied; later changes by the caller show here.
     */
    public void setItems(List<T> items)
    {
        _items = items;
    }
}
