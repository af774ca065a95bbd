// Stand-in for the Umeng analytics agent (com.umeng.analytics, the served jar needs an unserved
// common library): logs session and page starts and ends.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * onPause(Context) session end, onResume(Context) session start;
 * onPageStart(String) page start, onPageEnd(String) page end.
 */
public class MobclickAgent {
    private static final String TAG = "Analytics";

    public static void onPause(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "session start: " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end: " + page);
    }
}
