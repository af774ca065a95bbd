// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): the SET and WHERE of an
// update, run on android.database.sqlite with bound parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The SET part of an update, then its WHERE. Values go as bound parameters; a null value is
 * written as NULL.
 */
public final class Set {
    private final Class<? extends Model> type;
    private final String set;
    private String where;
    private final List<Object> args = new ArrayList<>();

    Set(Class<? extends Model> type, String set, Object... setArgs) {
        this.type = type;
        this.set = set;
        addArgs(setArgs);
    }

    public Set where(String clause, Object... whereArgs) {
        where = clause;
        addArgs(whereArgs);
        return this;
    }

    public void execute() {
        TableInfo info = TableInfo.of(type);
        StringBuilder sql = new StringBuilder("UPDATE \"").append(info.getTableName())
                .append("\" SET ").append(set);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        Object[] bind = new Object[args.size()];
        for (int i = 0; i < bind.length; i++) {
            Object value = args.get(i);
            bind[i] = value == null ? null : String.valueOf(value);
        }
        info.getDatabase().execSQL(sql.toString(), bind);
    }

    private void addArgs(Object[] values) {
        if (values != null) {
            for (Object value : values) {
                args.add(value);
            }
        }
    }
}
