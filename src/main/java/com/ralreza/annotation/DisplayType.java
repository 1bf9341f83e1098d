package com.ralreza.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The display type of a managed object class or interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DisplayType
{
    /**
     * @return the LOGGING bundle key of the display type
     */
    String key();

    /**
     * @return whether the type is a singleton policy, of which the program holds one
     */
    boolean singleton() default false;
}
