// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): the start of a SELECT query.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * {@code new Select().from(Type.class).where(sql, args...).orderBy(sql).execute()}.
 */
public final class Select {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, false);
    }
}
