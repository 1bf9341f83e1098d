/*
 * Minimal managed object for the tests: the constructor sets both reference and display name from
 * one string, and a parent name serves as both its dependency and its list-link parameter.
 */
package com.ralreza.server;

import com.ralreza.annotation.DetailLink;
import com.ralreza.annotation.ListLink;
import com.ralreza.annotation.Dependency;

/**
 * A managed object for the tests, which depends on another Sample through its parent.
 */
@DetailLink(format = "/webadmin/sample/Policy/%s")
@ListLink(format = "/showSamples.do?group=%s")
public class Sample extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    private String _parent;

    public Sample(String name) throws ValidationException
    {
        setReferenceName(name);
        setDisplayName(name);
    }

    /**
     * Marks the returned name as a reference to another Sample, which is how DependencyManager
     * finds this object as a dependent.
     */
    @Dependency(type = Sample.class)
    public String getParent()
    {
        return _parent;
    }

    public void setParent(String parent)
    {
        _parent = parent;
    }

    @Override
    public String getListParam()
    {
        return _parent;
    }
}
