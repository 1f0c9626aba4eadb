// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. The condition "column IS value" made by Property.is.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final T value;

    Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    public static <T> Operator<T> op(String columnName, T value) {
        return new Operator<>(columnName, value);
    }

    @Override
    public String getQuery() {
        // IS with a bound parameter here; DBFlow's is writes = with the value inlined.
        return "`" + columnName + (value == null ? "` IS NULL" : "` IS ?");
    }

    @Override
    public String getArgument() {
        return ModelAdapter.toArgument(value);
    }
}
