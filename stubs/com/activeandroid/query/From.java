// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): the table, WHERE and ORDER BY
// of a select or delete, run on android.database.sqlite with bound parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A select (or, when made by {@link Delete}, a delete) on the table of {@code T}. The where
 * values go as bound parameters.
 */
public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private String where;
    private Object[] whereArgs = new Object[0];
    private String orderBy;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... args) {
        where = clause;
        whereArgs = args;
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Runs the query: a select returns the matching rows (empty list when none); a delete removes
     * them and returns an empty list.
     */
    public List<T> execute() {
        return run(null);
    }

    /** The first matching row of a select, or null. */
    public T executeSingle() {
        List<T> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> run(String limit) {
        TableInfo info = TableInfo.of(type);
        SQLiteDatabase db = info.getDatabase();
        String[] args = toStringArgs(whereArgs);
        List<T> result = new ArrayList<>();
        // A delete returns an empty list here, whereas ActiveAndroid's From.execute returns null
        // after a delete.
        if (delete) {
            db.delete(info.getTableName(), where, args);
            return result;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(info.getTableName()).append('"');
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        Cursor cursor = db.rawQuery(sql.toString(), args);
        try {
            for (Model row : info.readRows(cursor)) {
                result.add(type.cast(row));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String[] toStringArgs(Object[] values) {
        String[] args = new String[values.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
