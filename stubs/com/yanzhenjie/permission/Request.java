// Stand-in for AndPermission's request builder (com.yanzhenjie.permission, not served), on the
// support library's ActivityCompat.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A runtime-permission request of one activity; the answer comes to the activity's
 * onRequestPermissionsResult, which hands it to AndPermission.onRequestPermissionsResult.
 */
public class Request {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private RationaleListener rationaleListener;

    Request(Activity activity) {
        this.activity = activity;
    }

    /** The request code the answer comes back with. */
    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The permissions asked for. */
    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asked first when the user has denied one of the permissions before. */
    public Request rationale(RationaleListener rationaleListener) {
        this.rationaleListener = rationaleListener;
        return this;
    }

    /**
     * Sends the request. Already granted: the activity gets the all-granted answer at once.
     * Otherwise the rationale listener (if set and a rationale should show) decides whether to go
     * on; going on asks the system for the permissions not yet granted.
     */
    public void send() {
        final List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(requestCode, permissions, results);
            return;
        }
        boolean showRationale = false;
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showRationale = true;
                break;
            }
        }
        if (showRationale && rationaleListener != null) {
            rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                @Override
                public void resume() {
                    ask(denied);
                }
            });
        } else {
            ask(denied);
        }
    }

    private void ask(List<String> denied) {
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }
}
