// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. One database file, opened through SQLiteOpenHelper; tables are created
// when a model class is first used, and async transactions run in order on one thread.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseDefinition {

    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<>();
    private final ExecutorService transactionQueue = Executors.newSingleThreadExecutor();
    private AndroidDatabase database;

    DatabaseDefinition(Context context, Class<?> databaseClass) {
        Database annotation = databaseClass.getAnnotation(Database.class);
        String name = annotation == null || annotation.name().isEmpty() ? databaseClass.getSimpleName() : annotation.name();
        int version = annotation == null ? 1 : annotation.version();
        helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // Both hooks are empty here, so a version change runs no migration and leaves existing
            // tables as they are, unlike DBFlow, which creates every table on create and runs its
            // migrations on upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            database = new AndroidDatabase(helper.getWritableDatabase());
        }
        return database;
    }

    /**
     * The writable database with the model's table created if it is not there yet. The table is
     * created outside this object's lock: a transaction on another thread holds the connection and
     * may ask for a table itself.
     */
    public SQLiteDatabase getDatabaseFor(ModelAdapter<?> adapter) {
        SQLiteDatabase db = ((AndroidDatabase) getWritableDatabase()).getDatabase();
        boolean created;
        synchronized (createdTables) {
            created = createdTables.contains(adapter.getTableName());
        }
        if (!created) {
            db.execSQL(adapter.getCreationQuery());
            synchronized (createdTables) {
                createdTables.add(adapter.getTableName());
            }
        }
        return db;
    }

    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    /** Runs the transaction on the calling thread inside one SQLite transaction. */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper wrapper = getWritableDatabase();
        SQLiteDatabase db = ((AndroidDatabase) wrapper).getDatabase();
        db.beginTransaction();
        try {
            transaction.execute(wrapper);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void queueTransaction(Runnable runnable) {
        transactionQueue.execute(runnable);
    }
}
