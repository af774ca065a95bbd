// Stand-in for the com.zhy okhttputils HTTP helper (not served): its debug logger.
package com.zhy.http.okhttp.d;

import android.util.Log;

/**
 * 调试日志
 */
public class b_2 {
    private static final String TAG = "OkHttpUtils";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }
}
