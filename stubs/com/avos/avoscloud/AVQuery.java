// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.AVQuery (not served): queries the
// in-process cloud store (CloudStore) and hands copies of the matching objects to the callback.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Conditions are combined with AND. Without limit() every match is returned. Pointer fields always
 * come back filled with their target, so include() needs no work.
 */
public class AVQuery<T extends AVObject> {

    private static final int EQUAL = 0;
    private static final int GREATER_OR_EQUAL = 1;
    private static final int LESS = 2;
    private static final int STARTS_WITH = 3;
    private static final int MATCHES_QUERY = 4;

    private final String className;
    private final List<Condition> conditions = new ArrayList<>();
    private String descendingKey;
    /**
     * -1 means no limit, so every match comes back, while the SDK's query returns at most 100
     * objects unless limit is set.
     */
    private int limit = -1;
    private int skip = 0;

    public AVQuery(String className) {
        this.className = className;
    }

    /** A query matching what all the given queries (of one class) match; their order and paging are dropped. */
    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> result = new AVQuery<>(queries.get(0).className);
        for (AVQuery<T> query : queries) {
            result.conditions.addAll(query.conditions);
        }
        return result;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        return where(key, EQUAL, value);
    }

    public AVQuery<T> whereGreaterThanOrEqualTo(String key, Object value) {
        return where(key, GREATER_OR_EQUAL, value);
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        return where(key, LESS, value);
    }

    public AVQuery<T> whereStartsWith(String key, String prefix) {
        return where(key, STARTS_WITH, prefix);
    }

    /** The pointer field key must refer to an object the inner query finds (with its order, skip and limit). */
    public AVQuery<T> whereMatchesQuery(String key, AVQuery<?> query) {
        return where(key, MATCHES_QUERY, query);
    }

    /** Pointers are always returned filled, so nothing more is needed. */
    public AVQuery<T> include(String key) {
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        // The query runs on the calling thread before this returns, and the error passed is always
        // null, while the SDK queries in the background and can report a failure.
        final List<T> result = find();
        AVOSCloud.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    /** Counts all matches; skip and limit do not apply. */
    public void countInBackground(final CountCallback callback) {
        final int count = matches().size();
        AVOSCloud.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.done(count, null);
            }
        });
    }

    private AVQuery<T> where(String key, int operator, Object value) {
        conditions.add(new Condition(key, operator, value));
        return this;
    }

    /** The matches with skip and limit applied. */
    @SuppressWarnings("unchecked")
    private List<T> find() {
        List<AVObject> all = matches();
        int from = Math.min(Math.max(skip, 0), all.size());
        int to = limit < 0 ? all.size() : Math.min(all.size(), from + limit);
        List<T> result = new ArrayList<>();
        for (AVObject object : all.subList(from, to)) {
            result.add((T) object);
        }
        return result;
    }

    /** All matching objects (copies), ordered. */
    private List<AVObject> matches() {
        for (Condition condition : conditions) {
            if (condition.operator == MATCHES_QUERY) {
                condition.matchingIds = new HashSet<>();
                for (AVObject target : ((AVQuery<?>) condition.value).find()) {
                    condition.matchingIds.add(target.objectId);
                }
            }
        }
        List<AVObject> result = new ArrayList<>();
        for (AVObject object : CloudStore.findAll(className)) {
            if (matchesAll(object)) {
                result.add(object);
            }
        }
        if (descendingKey != null) {
            Collections.sort(result, new Comparator<AVObject>() {
                @Override
                public int compare(AVObject o1, AVObject o2) {
                    Object v1 = o1.get(descendingKey);
                    Object v2 = o2.get(descendingKey);
                    if (v1 == null || v2 == null) {
                        // Objects without the field come last.
                        return v1 == null ? (v2 == null ? 0 : 1) : -1;
                    }
                    Integer order = compareValues(v2, v1);
                    return order == null ? 0 : order;
                }
            });
        }
        return result;
    }

    private boolean matchesAll(AVObject object) {
        for (Condition condition : conditions) {
            if (!condition.matches(object.get(condition.key))) {
                return false;
            }
        }
        return true;
    }

    /** Numbers by value, other Comparables of one kind by compareTo; null if they cannot be compared. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return null;
    }

    private static class Condition {
        final String key;
        final int operator;
        final Object value;
        Set<String> matchingIds;

        Condition(String key, int operator, Object value) {
            this.key = key;
            this.operator = operator;
            this.value = value;
        }

        boolean matches(Object field) {
            switch (operator) {
                case EQUAL:
                    if (value == null || field == null) {
                        return value == field;
                    }
                    if (value instanceof AVObject && field instanceof AVObject) {
                        AVObject a = (AVObject) value;
                        AVObject b = (AVObject) field;
                        return a.className.equals(b.className) && a.objectId != null && a.objectId.equals(b.objectId);
                    }
                    Integer order = compareValues(field, value);
                    return order != null ? order == 0 : value.equals(field);
                case GREATER_OR_EQUAL: {
                    Integer o = compareValues(field, value);
                    return o != null && o >= 0;
                }
                case LESS: {
                    Integer o = compareValues(field, value);
                    return o != null && o < 0;
                }
                case STARTS_WITH:
                    return field instanceof String && value != null && ((String) field).startsWith((String) value);
                case MATCHES_QUERY:
                    return field instanceof AVObject
                            && ((AVQuery<?>) value).className.equals(((AVObject) field).className)
                            && matchingIds.contains(((AVObject) field).objectId);
                default:
                    return false;
            }
        }
    }
}
