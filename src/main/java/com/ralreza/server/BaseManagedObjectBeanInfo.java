/*
 * Describes BaseManagedObject as a bean through the ManagedObjectBeanInfo base and passes the
 * access-record and name-mutability getters and setters to excludeMethod.
 */
package com.ralreza.server;

public class BaseManagedObjectBeanInfo extends ManagedObjectBeanInfo
{
    /**
     * Creates a new instance of <code>BaseManagedObjectBeanInfo</code>.
     */
    public BaseManagedObjectBeanInfo()
    {
        super();

        setBeanClass(BaseManagedObject.class);

        excludeMethod("getAccessRecords");
        excludeMethod("setAccessRecords");
        excludeMethod("getMutableReferenceName");
        excludeMethod("setMutableReferenceName");
        excludeMethod("getMutableDisplayName");
        excludeMethod("setMutableDisplayName");
    }
}
