package com.ralreza.server;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bean information of a managed object class that leaves some accessors out of its properties.
 * By its name the Introspector takes it for the bean information of {@link ManagedObject}, which it
 * describes unless a subclass sets another class.
 */
public class ManagedObjectBeanInfo extends SimpleBeanInfo
{
    private Class<?> _beanClass = ManagedObject.class;
    private final Set<String> _excludedMethods = new HashSet<String>();

    public ManagedObjectBeanInfo()
    {
    }

    /**
     * @param beanClass the class described
     */
    protected void setBeanClass(Class<?> beanClass)
    {
        _beanClass = beanClass;
    }

    /**
     * Leaves an accessor out of the properties; a property without accessors is left out.
     *
     * @param methodName the accessor's name
     */
    protected void excludeMethod(String methodName)
    {
        _excludedMethods.add(methodName);
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
            // Without IGNORE_IMMEDIATE_BEANINFO, introspecting the class would find this same bean
            // information again and call back into it.
            for (PropertyDescriptor pd : Introspector.getBeanInfo(_beanClass, Introspector.IGNORE_IMMEDIATE_BEANINFO)
                    .getPropertyDescriptors())
            {
                Method read = included(pd.getReadMethod());
                Method write = included(pd.getWriteMethod());
                // A property keeps whichever accessors remain; excluding only "setLabels" leaves
                // labels read-only.
                if (read != null || write != null)
                {
                    // Only the name and the two accessors carry over to the new descriptor.
                    properties.add(new PropertyDescriptor(pd.getName(), read, write));
                }
            }
            return properties.toArray(new PropertyDescriptor[properties.size()]);
        }
        catch (IntrospectionException e)
        {
            // Under the BeanInfo contract, null makes the Introspector fall back to its own
            // analysis.
            return null;
        }
    }

    private Method included(Method method)
    {
        // Exclusion is by method name alone, so one name covers all methods that have it.
        return (method == null || _excludedMethods.contains(method.getName())) ? null : method;
    }
}
