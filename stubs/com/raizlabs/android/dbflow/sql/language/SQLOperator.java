// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. One condition of a WHERE clause, with its value kept as a parameter.
package com.raizlabs.android.dbflow.sql.language;

public interface SQLOperator {
    /** The condition with a ? in place of its value (IS NULL, with no ?, for a null value). */
    String getQuery();

    /** The value for the ? in getQuery, as a string parameter (null when there is no ?). */
    String getArgument();
}
