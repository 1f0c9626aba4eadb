// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. A SELECT with its WHERE conditions.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Where<TModel> extends BaseModelQueriable<TModel> {

    Where(Class<TModel> table, List<SQLOperator> conditions) {
        super(table, conditions);
    }
}
