// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. DELETE FROM a model's table, with optional conditions joined by AND.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Arrays;
import java.util.List;

public class Delete {

    public static <TModel> void table(Class<TModel> table, SQLOperator... conditions) {
        ModelAdapter<TModel> adapter = ModelAdapter.get(table);
        List<SQLOperator> list = Arrays.asList(conditions);
        adapter.getDatabase().delete('`' + adapter.getTableName() + '`',
                list.isEmpty() ? null : BaseModelQueriable.whereClause(list),
                list.isEmpty() ? null : BaseModelQueriable.whereArguments(list));
    }
}
