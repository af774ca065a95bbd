// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): the base class of the stored models.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * A row of the table named by the subclass's {@link com.activeandroid.annotation.Table}; its fields
 * marked {@link com.activeandroid.annotation.Column} are the columns, and the row id is in the id
 * column that the annotation names.
 */
public abstract class Model {
    /** Row id; null until the model is saved or when it was not read from the table. */
    Long mId;

    /**
     * Only getId and save exist here; ActiveAndroid's Model also has delete().
     */
    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the model as a new row, or updates its row when it already has an id.
     *
     * @return the row id
     */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.openTable(info);
        ContentValues values = info.toValues(this);
        if (mId == null) {
            mId = db.insertOrThrow(info.getTableName(), null, values);
        } else {
            db.update(info.getTableName(), values, info.getIdName() + "=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }
}
