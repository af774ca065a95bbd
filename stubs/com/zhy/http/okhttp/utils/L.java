// Stand-in for the com.zhy okhttputils HTTP helper (not served): its debug logger.
package com.zhy.http.okhttp.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class L {
    private static final String TAG = "OkHttpUtils";

    public static void e(String msg) {
        // Always logs at debug level here; the library logs at error level, and only when
        // debugging is on.
        Log.d(TAG, msg);
    }
}
