// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): the table annotation of a model class.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the SQLite table a {@link com.activeandroid.Model} subclass is stored in, and its id column
 * ("Id" unless given).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    String id() default "Id";
}
