// Stand-in for the Umeng analytics agent (com.umeng.analytics, the served jar needs an unserved
// common library): logs session and page starts and ends.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * a(Context) session end (onPause), b(Context) session start (onResume);
 * a(String) page start, b(String) page end.
 */
public class b_2 {
    private static final String TAG = "Analytics";

    public static void a(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getName());
    }

    public static void b(Context context) {
        Log.d(TAG, "session start: " + context.getClass().getName());
    }

    public static void a(String page) {
        Log.d(TAG, "page start: " + page);
    }

    public static void b(String page) {
        Log.d(TAG, "page end: " + page);
    }
}
