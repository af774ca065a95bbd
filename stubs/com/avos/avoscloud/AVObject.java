// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.AVObject (not served): one object
// of the in-process cloud store (CloudStore) - a class name, an objectId and its fields.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields hold Strings, Numbers, Booleans, Dates, Lists and other AVObjects (pointers). Parcelable so
 * that activities can pass it in intents (a list of them is written element by element); it is not
 * also Serializable, since Intent.putExtra(String, obj) would then be ambiguous.
 */
public class AVObject implements Parcelable {

    final String className;
    String objectId;
    final HashMap<String, Object> fields = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    /** A pointer to a stored object, e.g. to put it into another object's field. */
    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = new AVObject(className);
        object.objectId = objectId;
        return object;
    }

    public String getObjectId() {
        return objectId;
    }

    /** A collection is kept as a list; an AVObject is kept as a pointer to it. */
    public void put(String key, Object value) {
        if (value instanceof Collection) {
            value = new ArrayList<Object>((Collection<?>) value);
        }
        fields.put(key, value);
    }

    /**
     * Package-private in this stub, while the SDK's get is public.
     */
    Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Date getDate(String key) {
        Object value = fields.get(key);
        return value instanceof Date ? (Date) value : null;
    }

    public boolean getBoolean(String key) {
        Object value = fields.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /** A stored list as a JSONArray, or null if the field holds none. */
    public JSONArray getJSONArray(String key) {
        Object value = fields.get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(item);
            }
            return array;
        }
        return null;
    }

    /** The object a pointer field refers to; objects read from the store come with it filled. */
    public AVObject getAVObject(String key) {
        Object value = fields.get(key);
        return value instanceof AVObject ? (AVObject) value : null;
    }

    /** Stores the object (a new one gets its objectId), then calls back on the main thread. */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            // The store is written on the calling thread before this method returns, unlike the
            // SDK's background save, and only the callback is posted.
            CloudStore.save(this);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVOSCloud.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(result);
                }
            }
        });
    }

    @Override
    public String toString() {
        return className + "(" + objectId + ")" + fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(objectId);
        dest.writeMap(fields);
    }

    public static final Creator<AVObject> CREATOR = new Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel source) {
            AVObject object = createWithoutData(source.readString(), source.readString());
            Map<String, Object> map = new HashMap<>();
            source.readMap(map, AVObject.class.getClassLoader());
            object.fields.putAll(map);
            return object;
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
