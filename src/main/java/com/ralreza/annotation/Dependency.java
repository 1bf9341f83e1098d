package com.ralreza.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose value is the reference name of another managed object, which the owner of
 * the getter depends on. Read by {@link com.ralreza.server.DependencyManager}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Dependency
{
    /**
     * @return the class of the managed object the getter names
     */
    Class<?> type();
}
