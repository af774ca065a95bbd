// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): table and columns of a model
// class read from its annotations, and the mapping between fields and rows.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one model class: its name from {@link Table}, its columns from the fields marked
 * {@link Column} (String TEXT, int INTEGER), plus the id column that {@link Table} names.
 */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> infos = new HashMap<>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    /** Column name to field, in declaration order. */
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : "Id";
        for (Field field : type.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            String name = column.name().length() > 0 ? column.name() : field.getName();
            columns.put(name, field);
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = infos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            infos.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    /** The database, with this table made if it was missing. */
    public SQLiteDatabase getDatabase() {
        return ActiveAndroid.openTable(this);
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName)
                .append("\" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            sql.append(", \"").append(entry.getKey()).append("\" ")
                    .append(sqlType(entry.getValue().getType()));
        }
        return sql.append(')').toString();
    }

    /**
     * Every field that is not a String becomes INTEGER here, whereas ActiveAndroid maps float and
     * double fields to REAL and byte arrays to BLOB.
     */
    private static String sqlType(Class<?> t) {
        return t == String.class ? "TEXT" : "INTEGER";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue().get(model);
                if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Each row of the cursor as a new model (no-arg constructor) with its fields and id set. */
    public List<Model> readRows(Cursor cursor) {
        List<Model> rows = new ArrayList<>();
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = cursor.getColumnIndex(idName);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                    model.mId = cursor.getLong(idIndex);
                }
                for (Map.Entry<String, Field> entry : columns.entrySet()) {
                    int index = cursor.getColumnIndex(entry.getKey());
                    if (index >= 0) {
                        setField(model, entry.getValue(), cursor, index);
                    }
                }
                rows.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read rows of " + type.getName(), e);
        }
        return rows;
    }

    private static void setField(Model model, Field field, Cursor cursor, int index)
            throws IllegalAccessException {
        if (field.getType() == String.class) {
            field.set(model, cursor.getString(index));
        } else {
            field.set(model, cursor.getInt(index));
        }
    }
}
