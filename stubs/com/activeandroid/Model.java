/*
 * Stand-in for ActiveAndroid's Model: a row of the table its @Table names, with a column for each
 * @Column field (integers and text). Part of the small working replacement over SQLite.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {

    static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private Long id;

    /** Inserts the row, or updates it once it has an id. */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String column = field.getAnnotation(Column.class).name();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Number) {
                    // Every Number is stored as a whole integer, so a float or double field loses
                    // its fraction, unlike ActiveAndroid, which stores those types as REAL.
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(getClass());
        if (id == null) {
            id = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{id.toString()});
        }
        return id;
    }

    public static String tableName(Class<?> type) {
        String name = type.getAnnotation(Table.class).name();
        synchronized (createdTables) {
            // Tables are made lazily, the first time a type passes through here, whereas
            // ActiveAndroid creates every model's table when it creates the database.
            if (createdTables.add(type)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
                        + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(type)) {
                    boolean text = field.getType() == String.class;
                    sql.append(", \"").append(field.getAnnotation(Column.class).name())
                            .append(text ? "\" TEXT" : "\" INTEGER");
                }
                ActiveAndroid.getDatabase().execSQL(sql.append(")").toString());
            }
        }
        return name;
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Fills a new model of the given type from the cursor's current row. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) throws Exception {
        T model = type.newInstance();
        Model row = model;
        row.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : columns(type)) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> fieldType = field.getType();
            if (cursor.isNull(index)) {
                continue;
            } else if (fieldType == String.class) {
                field.set(model, cursor.getString(index));
            } else if (fieldType == int.class || fieldType == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else {
                field.set(model, cursor.getLong(index));
            }
        }
        return model;
    }
}
