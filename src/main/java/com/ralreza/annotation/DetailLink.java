package com.ralreza.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The link to the detail page of a managed object class, a format whose <code>%s</code> are filled
 * with the object's link parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DetailLink
{
    /**
     * @return the link format
     */
    String format();
}
