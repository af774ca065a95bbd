// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.AVOSCloud (not served): the cloud
// store is kept in this process, so initialize only remembers the context (for AVFile's folder).
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AVOSCloud {

    static volatile Context applicationContext;

    /** The app id and key name the cloud app; the in-process store has only one. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        // applicationId and clientKey are ignored in this stub, while the SDK uses them to reach
        // the cloud app.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Posts a callback to the main thread, never running it inside the caller's call. */
    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
