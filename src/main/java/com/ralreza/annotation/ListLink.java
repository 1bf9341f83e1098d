package com.ralreza.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The link to the list page of a managed object class, a format whose <code>%s</code> is filled
 * with the object's list parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ListLink
{
    /**
     * @return the list link format
     */
    String format();
}
