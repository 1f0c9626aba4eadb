// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. "SELECT * FROM table", narrowed by where().
package com.raizlabs.android.dbflow.sql.language;

import java.util.Arrays;
import java.util.Collections;

public class From<TModel> extends BaseModelQueriable<TModel> {

    private final Class<TModel> table;

    From(Class<TModel> table) {
        super(table, Collections.<SQLOperator>emptyList());
        this.table = table;
    }

    /** The conditions are joined with AND. */
    public Where<TModel> where(SQLOperator... conditions) {
        return new Where<>(table, Arrays.asList(conditions));
    }
}
