// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): the start of a DELETE query.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * {@code new Delete().from(Type.class).where(sql, args...).execute()}.
 */
public final class Delete {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, true);
    }
}
