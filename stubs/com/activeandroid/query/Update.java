// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): the start of an UPDATE query.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * {@code new Update(Type.class).set("a = ?, b = ?", a, b).where("guid = ?", guid).execute()}.
 */
public final class Update {
    private final Class<? extends Model> type;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Set set(String set, Object... args) {
        return new Set(type, set, args);
    }
}
