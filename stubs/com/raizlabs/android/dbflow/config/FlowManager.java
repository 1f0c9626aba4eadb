// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. Holds the context and one DatabaseDefinition per @Database class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Table;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FlowManager {

    private static FlowConfig config;
    private static final Map<Class<?>, DatabaseDefinition> databases = new LinkedHashMap<>();

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
    }

    public static synchronized Context getContext() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return config.getContext();
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition database = databases.get(databaseClass);
        if (database == null) {
            database = new DatabaseDefinition(getContext(), databaseClass);
            databases.put(databaseClass, database);
        }
        return database;
    }

    /**
     * The database of a model class: the one its @Table names; a model without @Table belongs to the
     * first database opened.
     */
    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        Table annotation = table.getAnnotation(Table.class);
        if (annotation != null) {
            return getDatabase(annotation.database());
        }
        // This fallback is only in this stub; DBFlow throws for a model class it holds no table
        // for.
        if (databases.isEmpty()) {
            throw new IllegalStateException(table.getName() + " has no @Table and no database is open");
        }
        return databases.values().iterator().next();
    }
}
