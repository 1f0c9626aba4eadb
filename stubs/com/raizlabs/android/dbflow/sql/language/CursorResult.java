// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. The rows of a query, read as models on demand.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class CursorResult<TModel> implements Closeable {

    private final ModelAdapter<TModel> adapter;
    private final Cursor cursor;

    CursorResult(ModelAdapter<TModel> adapter, Cursor cursor) {
        this.adapter = adapter;
        this.cursor = cursor;
    }

    /** Every row; the cursor stays open. An empty list once closed. */
    public List<TModel> toList() {
        List<TModel> list = new ArrayList<>();
        if (cursor.isClosed()) {
            return list;
        }
        if (cursor.moveToFirst()) {
            do {
                list.add(adapter.load(cursor));
            } while (cursor.moveToNext());
        }
        return list;
    }

    public List<TModel> toListClose() {
        List<TModel> list = toList();
        close();
        return list;
    }

    public long getCount() {
        return cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public void close() {
        cursor.close();
    }
}
