/* Stand-in for ActiveAndroid's From clause; see Select. */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private String where;
    private String[] arguments = new String[0];

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            arguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> result = new ArrayList<T>();
        String sql = "SELECT * FROM \"" + Model.tableName(type) + "\"" + (where == null ? "" : " WHERE " + where);
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, arguments);
        try {
            while (cursor.moveToNext()) {
                result.add((T) Model.load(type, cursor));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Runs the full query and loads every matching row before taking the first, whereas
     * ActiveAndroid limits the query to one row.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
