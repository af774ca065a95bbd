/*
 * Event object carrying a key and a map of named values, posted through the default EventBus. The
 * static helpers wrap registration: a subscriber must register before postEvent to receive the
 * event, and unregister when done.
 */
package net.synero.signin.util;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ParamStore {
    private HashMap map;
    private String key;

    public ParamStore(String key) {
        this.key = key;
        this.map = new HashMap();
    }

    public static void register(Object subscriber) {
        EventBus
                .getDefault().register(subscriber);
    }

    public static void postEvent(ParamStore event) {
        EventBus.getDefault().post(event);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public Object get(String arg) {
        return getOrDefault(arg, null);
    }

    public String getKey() {
        return key;
    }

    /**
     * Storing under an existing name replaces the earlier value.
     */
    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Object getOrDefault(String key, Object defaultValue) {
        // Because of containsKey, a name stored with a null value returns null rather than the
        // default.
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }
}
