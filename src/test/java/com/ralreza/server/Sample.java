package com.ralreza.server;

import com.ralreza.annotation.B;
import com.ralreza.annotation.E;
import com.ralreza.annotation.G;

/**
 * A managed object for the tests, which depends on another Sample through its parent.
 */
@B(A = "/webadmin/sample/Policy/%s")
@E(A = "/showSamples.do?group=%s")
public class Sample extends BaseManagedObject
{
    private static final long serialVersionUID = 1L;

    private String _parent;

    public Sample(String name) throws ValidationException
    {
        setReferenceName(name);
        setDisplayName(name);
    }

    @G(G = Sample.class)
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
