// Stand-in for the AMap search and location SDKs (com.amap.api.services / .location, whose servers
// are not served): place data from the platform's android.location.Geocoder, looked up on one
// background thread with the answers posted to the main thread.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class PlaceLookup {
    /** One thread, so lookups are answered in the order they were asked. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "amap-place-lookup");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private static Locale geocoderLocale;

    private PlaceLookup() {
    }

    public static void inBackground(Runnable work) {
        WORKER.execute(work);
    }

    public static void onMainThread(Runnable answer) {
        MAIN.post(answer);
    }

    /** The geocoder every lookup uses: one per application and locale. */
    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Locale locale = Locale.getDefault();
        if (geocoder == null || geocoderContext != app || !locale.equals(geocoderLocale)) {
            geocoder = new Geocoder(app, locale);
            geocoderContext = app;
            geocoderLocale = locale;
        }
        return geocoder;
    }

    /** Addresses at or near the point, nearest first (at most max). */
    public static List<Address> addressesAt(Context context, double latitude, double longitude, int max)
            throws IOException {
        if (!Geocoder.isPresent()) {
            throw new IOException("no geocoder on this device");
        }
        List<Address> found = geocoder(context).getFromLocation(latitude, longitude, max);
        return found == null ? new ArrayList<Address>() : found;
    }

    /** The place's name: the building, else a named feature (not a house number), else the street. */
    public static String placeName(Address address) {
        String feature = address.getFeatureName();
        if (feature != null && feature.equals(address.getSubThoroughfare())) {
            feature = null;
        }
        return firstOf(address.getPremises(), feature, address.getThoroughfare(),
                address.getSubLocality(), address.getLocality());
    }

    /** The full address: the geocoder's address lines, else its parts from the province down. */
    public static String addressText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (!TextUtils.isEmpty(address.getAddressLine(i))) {
                text.append(text.length() > 0 ? " " : "").append(address.getAddressLine(i));
            }
        }
        if (text.length() == 0) {
            String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getSubThoroughfare(), address.getPremises()};
            for (String part : parts) {
                if (!TextUtils.isEmpty(part) && text.indexOf(part) < 0) {
                    text.append(part);
                }
            }
        }
        return text.toString();
    }

    public static String firstOf(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}
