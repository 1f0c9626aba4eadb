// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. Marks a stored field; the column is named after the field unless a name
// is given.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";
}
