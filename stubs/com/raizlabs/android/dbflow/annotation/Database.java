// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. Marks a database class: its file is <name>.db at this version.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    String name() default "";

    int version();
}
