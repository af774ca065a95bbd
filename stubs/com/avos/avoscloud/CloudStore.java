// Part of the stand-in for the LeanCloud (AVOS Cloud) SDK (not served): the process-wide in-memory
// store behind AVObject.saveInBackground and AVQuery.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps its own copies: pointers are stored as (class name, objectId) and filled with a copy of their
 * target when read, so callers never hold a stored object.
 */
final class CloudStore {

    /** class name -> objectId -> stored object, in saving order. */
    private static final Map<String, LinkedHashMap<String, AVObject>> CLASSES = new LinkedHashMap<>();

    private CloudStore() {
    }

    /** Creates or updates the object (given fields replace stored ones); unsaved pointers are saved first. */
    static synchronized void save(AVObject object) throws AVException {
        // Objects live only in this process's memory, so nothing saved outlives the process,
        // unlike the SDK, which keeps them in the cloud.
        LinkedHashMap<String, AVObject> objects = CLASSES.get(object.className);
        if (objects == null) {
            objects = new LinkedHashMap<>();
            CLASSES.put(object.className, objects);
        }
        AVObject stored;
        if (object.objectId == null) {
            stored = AVObject.createWithoutData(object.className, newObjectId());
        } else {
            stored = objects.get(object.objectId);
            if (stored == null) {
                throw new AVException("Could not find object " + object.className + " " + object.objectId);
            }
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : object.fields.entrySet()) {
            values.put(field.getKey(), storedValue(field.getValue()));
        }
        stored.fields.putAll(values);
        objects.put(stored.objectId, stored);
        object.objectId = stored.objectId;
    }

    /** Copies of all objects of a class, in saving order, with their pointers filled. */
    static synchronized List<AVObject> findAll(String className) {
        List<AVObject> result = new ArrayList<>();
        LinkedHashMap<String, AVObject> objects = CLASSES.get(className);
        if (objects != null) {
            for (AVObject stored : objects.values()) {
                result.add(copy(stored, true));
            }
        }
        return result;
    }

    private static String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    private static Object storedValue(Object value) throws AVException {
        if (value instanceof AVObject) {
            AVObject pointer = (AVObject) value;
            if (pointer.objectId == null) {
                save(pointer);
            }
            return AVObject.createWithoutData(pointer.className, pointer.objectId);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(storedValue(item));
            }
            return list;
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    /** A copy of a stored object; with fill, its pointers hold copies of their targets. */
    private static AVObject copy(AVObject stored, boolean fill) {
        AVObject copy = AVObject.createWithoutData(stored.className, stored.objectId);
        for (Map.Entry<String, Object> field : stored.fields.entrySet()) {
            copy.fields.put(field.getKey(), copyValue(field.getValue(), fill));
        }
        return copy;
    }

    private static Object copyValue(Object value, boolean fill) {
        if (value instanceof AVObject) {
            AVObject pointer = (AVObject) value;
            LinkedHashMap<String, AVObject> objects = CLASSES.get(pointer.className);
            AVObject target = objects == null ? null : objects.get(pointer.objectId);
            if (fill && target != null) {
                return copy(target, false);
            }
            return AVObject.createWithoutData(pointer.className, pointer.objectId);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copyValue(item, fill));
            }
            return list;
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }
}
