// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): the database of the app on
// android.database.sqlite, opened by initialize and closed by dispose, with the transaction calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the one SQLite database of the app. Tables are made from the model annotations the first
 * time a model class is used (see {@link TableInfo}).
 */
public final class ActiveAndroid {
    /**
     * The name and version are fixed here, whereas ActiveAndroid reads them from the manifest's
     * AA_DB_NAME and AA_DB_VERSION meta-data.
     */
    private static final String DATABASE_NAME = "fzfp.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper helper;
    /** Tables made (or checked) since the database was opened. */
    private static final Set<String> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made lazily, per model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        createdTables.clear();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
        // A rolled-back transaction also undoes tables made inside it, so check them again.
        synchronized (ActiveAndroid.class) {
            createdTables.clear();
        }
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return helper.getWritableDatabase();
    }

    /** The database with the table of the given model made if it was missing. */
    static synchronized SQLiteDatabase openTable(TableInfo info) {
        SQLiteDatabase db = getDatabase();
        if (createdTables.add(info.getTableName())) {
            db.execSQL(info.createTableSql());
        }
        return db;
    }
}
