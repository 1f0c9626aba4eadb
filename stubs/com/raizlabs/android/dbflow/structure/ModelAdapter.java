// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. What DBFlow's generated adapters do, read from the model class by
// reflection: the table, its columns (the fields marked @Column/@PrimaryKey, or every field of a
// storable type when none is marked) and the primary key (the @PrimaryKey fields, else a field "id").
// Storable types: primitives and their boxes, String, enums (by name), Joda DateTime and Date (as
// epoch milliseconds) and byte[]. Every value goes to SQLite as a parameter.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.joda.time.DateTime;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModelAdapter<T> {

    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    private final Class<T> modelClass;
    private final String tableName;
    private final List<Field> columns = new ArrayList<>();
    private final List<Field> primaryKeys = new ArrayList<>();
    private final boolean autoIncrement;

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> get(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(modelClass);
        if (adapter == null) {
            adapter = new ModelAdapter<>(modelClass);
            adapters.put(modelClass, adapter);
        }
        return adapter;
    }

    private ModelAdapter(Class<T> modelClass) {
        this.modelClass = modelClass;
        Table table = modelClass.getAnnotation(Table.class);
        tableName = table != null && !table.name().isEmpty() ? table.name() : modelClass.getSimpleName();
        List<Field> fields = new ArrayList<>();
        boolean anyMarked = false;
        for (Class<?> c = modelClass; c != null && c != BaseModel.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                fields.add(field);
                anyMarked |= field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(PrimaryKey.class);
            }
        }
        boolean marked = false;
        for (Field field : fields) {
            boolean isMarked = field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(PrimaryKey.class);
            // A field whose type isn't storable is dropped without error, even when it is marked
            // @Column. DBFlow's processor instead fails the build for a column type that has no
            // TypeConverter. For example, a @Column List<String> field is simply never stored
            // here.
            if ((anyMarked && !isMarked) || !isStorable(field.getType())) {
                continue;
            }
            field.setAccessible(true);
            columns.add(field);
            PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
            if (primaryKey != null) {
                primaryKeys.add(field);
                marked |= primaryKey.autoincrement();
            }
        }
        // With no @PrimaryKey field, a column named id becomes the key, and if it is integral it
        // also becomes PRIMARY KEY AUTOINCREMENT, so a plain class with a long id gets its id from
        // the insert. With neither, keyFields matches rows on every column. DBFlow's processor
        // rejects a table that declares no primary key.
        if (primaryKeys.isEmpty()) {
            for (Field field : columns) {
                if (field.getName().equals("id")) {
                    primaryKeys.add(field);
                }
            }
        }
        autoIncrement = primaryKeys.size() == 1 && isIntegral(primaryKeys.get(0).getType())
                && (marked || primaryKeys.get(0).getAnnotation(PrimaryKey.class) == null);
    }

    private static boolean isIntegral(Class<?> type) {
        return type == long.class || type == int.class || type == Long.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }

    private static boolean isStorable(Class<?> type) {
        return type.isPrimitive() || isIntegral(type) || type == Boolean.class || type == Double.class
                || type == Float.class || type == String.class || type.isEnum() || type == DateTime.class
                || type == Date.class || type == byte[].class || type == Character.class;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum() || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    public static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null && !column.name().isEmpty() ? column.name() : field.getName();
    }

    /** The value as it is stored: numbers as Long or Double, the rest as String or byte[]; null stays null. */
    public static Object toDatabaseValue(Object value) {
        if (value == null || value instanceof String || value instanceof byte[] || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof DateTime) {
            return ((DateTime) value).getMillis();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return String.valueOf(value);
    }

    /** A value as a query parameter string (SQLite applies the column's affinity to it). */
    public static String toArgument(Object value) {
        Object stored = toDatabaseValue(value);
        return stored == null ? null : String.valueOf(stored);
    }

    public Class<T> getModelClass() {
        return modelClass;
    }

    public String getTableName() {
        return tableName;
    }

    public String getCreationQuery() {
        StringBuilder query = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(tableName).append("`(");
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            query.append(i == 0 ? "" : ", ").append('`').append(columnName(field)).append("` ").append(sqlType(field.getType()));
            if (autoIncrement && field == primaryKeys.get(0)) {
                query.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        if (!autoIncrement && !primaryKeys.isEmpty()) {
            query.append(", PRIMARY KEY(");
            for (int i = 0; i < primaryKeys.size(); i++) {
                query.append(i == 0 ? "" : ", ").append('`').append(columnName(primaryKeys.get(i))).append('`');
            }
            query.append(')');
        }
        return query.append(')').toString();
    }

    /** The database with this table in it. */
    public SQLiteDatabase getDatabase() {
        return FlowManager.getDatabaseForTable(modelClass).getDatabaseFor(this);
    }

    private Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private ContentValues contentValues(T model, boolean withAutoIncrementKey) {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            if (!withAutoIncrementKey && autoIncrement && field == primaryKeys.get(0)) {
                continue;
            }
            String name = columnName(field);
            Object value = toDatabaseValue(get(field, model));
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    private String keyClause(T model) {
        StringBuilder clause = new StringBuilder();
        for (Field field : keyFields()) {
            clause.append(clause.length() == 0 ? "" : " AND ").append('`').append(columnName(field))
                    .append(get(field, model) == null ? "` IS NULL" : "` IS ?");
        }
        return clause.toString();
    }

    /** The key values of the model, leaving out the nulls (matched by IS NULL in keyClause). */
    private String[] keyArguments(T model) {
        List<String> args = new ArrayList<>();
        for (Field field : keyFields()) {
            String arg = toArgument(get(field, model));
            if (arg != null) {
                args.add(arg);
            }
        }
        return args.toArray(new String[0]);
    }

    /** A row is found by its primary key, or by all its columns when the class has none. */
    private List<Field> keyFields() {
        return primaryKeys.isEmpty() ? columns : primaryKeys;
    }

    private boolean hasUnsetAutoIncrementKey(T model) {
        if (!autoIncrement) {
            return false;
        }
        Object key = get(primaryKeys.get(0), model);
        return key == null || ((Number) key).longValue() == 0;
    }

    public boolean exists(T model) {
        if (hasUnsetAutoIncrementKey(model)) {
            return false;
        }
        Cursor cursor = getDatabase().rawQuery("SELECT 1 FROM `" + tableName + "` WHERE " + keyClause(model) + " LIMIT 1",
                keyArguments(model));
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Inserts the row; an unset autoincrement key takes the new row id. Returns the row id, -1 on failure. */
    public long insert(T model) {
        boolean assignKey = hasUnsetAutoIncrementKey(model);
        long rowId = getDatabase().insert('`' + tableName + '`', null, contentValues(model, !assignKey));
        if (assignKey && rowId != -1) {
            Field key = primaryKeys.get(0);
            try {
                Class<?> type = key.getType();
                if (type == long.class || type == Long.class) {
                    key.set(model, rowId);
                } else if (type == int.class || type == Integer.class) {
                    key.set(model, (int) rowId);
                } else if (type == short.class || type == Short.class) {
                    key.set(model, (short) rowId);
                } else {
                    key.set(model, (byte) rowId);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return rowId;
    }

    public boolean update(T model) {
        return getDatabase().update('`' + tableName + '`', contentValues(model, true), keyClause(model), keyArguments(model)) > 0;
    }

    public boolean save(T model) {
        // This inserts only when exists finds no row, and a failed update is returned as false.
        // DBFlow's save also inserts when its update changes no row.
        return exists(model) ? update(model) : insert(model) != -1;
    }

    public boolean delete(T model) {
        return getDatabase().delete('`' + tableName + '`', keyClause(model), keyArguments(model)) > 0;
    }

    /** A new model (through its no-argument constructor) filled from the cursor's current row. */
    public T load(Cursor cursor) {
        T model;
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a no-argument constructor", e);
        }
        for (Field field : columns) {
            int index = cursor.getColumnIndex(columnName(field));
            if (index < 0) {
                continue;
            }
            try {
                field.set(model, readValue(cursor, index, field.getType()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? Boolean.FALSE : type == char.class ? Character.valueOf('\0')
                    : readValue0(type, 0L);
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
        }
        if (type == char.class || type == Character.class) {
            String text = cursor.getString(index);
            return text.isEmpty() ? '\0' : text.charAt(0);
        }
        if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(index) != 0;
        }
        if (type == DateTime.class) {
            return new DateTime(cursor.getLong(index));
        }
        if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        return readValue0(type, cursor.getLong(index));
    }

    private static Object readValue0(Class<?> type, long value) {
        if (type == int.class || type == Integer.class) {
            return (int) value;
        }
        if (type == short.class || type == Short.class) {
            return (short) value;
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) value;
        }
        if (type == double.class) {
            return (double) value;
        }
        if (type == float.class) {
            return (float) value;
        }
        return value;
    }
}
