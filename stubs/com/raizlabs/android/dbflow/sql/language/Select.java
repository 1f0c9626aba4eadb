// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. SELECT * of whole model rows.
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(table);
    }
}
