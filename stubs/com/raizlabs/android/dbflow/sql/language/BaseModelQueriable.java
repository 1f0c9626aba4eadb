// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. Runs "SELECT * FROM table [WHERE ...]" with the conditions' values as
// parameters and reads the rows as models.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModelQueriable<TModel> implements ModelQueriable<TModel> {

    private final ModelAdapter<TModel> adapter;
    private final List<SQLOperator> conditions = new ArrayList<>();

    BaseModelQueriable(Class<TModel> table, List<SQLOperator> conditions) {
        adapter = ModelAdapter.get(table);
        this.conditions.addAll(conditions);
    }

    static String whereClause(List<SQLOperator> conditions) {
        StringBuilder clause = new StringBuilder();
        for (SQLOperator condition : conditions) {
            clause.append(clause.length() == 0 ? "" : " AND ").append(condition.getQuery());
        }
        return clause.toString();
    }

    static String[] whereArguments(List<SQLOperator> conditions) {
        List<String> args = new ArrayList<>();
        for (SQLOperator condition : conditions) {
            if (condition.getArgument() != null) {
                args.add(condition.getArgument());
            }
        }
        return args.toArray(new String[0]);
    }

    private Cursor query(String limit) {
        String sql = "SELECT * FROM `" + adapter.getTableName() + "`"
                + (conditions.isEmpty() ? "" : " WHERE " + whereClause(conditions)) + limit;
        return adapter.getDatabase().rawQuery(sql, whereArguments(conditions));
    }

    @Override
    public CursorResult<TModel> queryResults() {
        return new CursorResult<>(adapter, query(""));
    }

    @Override
    public List<TModel> queryList() {
        return new CursorResult<>(adapter, query("")).toListClose();
    }

    /** The first matching row, or null. */
    @Override
    public TModel querySingle() {
        List<TModel> list = new CursorResult<>(adapter, query(" LIMIT 1")).toListClose();
        return list.isEmpty() ? null : list.get(0);
    }
}
