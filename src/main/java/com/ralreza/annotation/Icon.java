package com.ralreza.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The icon of a managed object class, read by {@link com.ralreza.server.BaseManagedObject#getIcon()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Icon
{
    /**
     * @return the file name of the icon
     */
    String file();
}
