// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. A query whose rows are read as models.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.sql.language.CursorResult;

import java.util.List;

public interface ModelQueriable<TModel> {
    List<TModel> queryList();

    TModel querySingle();

    CursorResult<TModel> queryResults();
}
