// Stand-in for the AndPermission runtime-permission library (com.yanzhenjie.permission, not
// served), on the support library's ActivityCompat.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AndPermission {

    private AndPermission() {
    }

    /** Starts a permission request for activity; see {@link Request}. */
    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * True while the system would still explain one of the permissions, i.e. the user has denied
     * it but not "for good". False when context is not an activity.
     */
    public static boolean getShouldShowRationalePermissions(Context context, String... permissions) {
        if (!(context instanceof Activity)) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands an answer to listener: onSucceed(code) when every permission was granted, else
     * onFailed(code). activity is the one the answer came to; only listener is told.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionListener listener) {
        if (allGranted(grantResults)) {
            listener.onSucceed(requestCode);
        } else {
            listener.onFailed(requestCode);
        }
    }

    /**
     * Hands an answer to target's method annotated {@link PermissionYes}(requestCode) when every
     * permission was granted, else to its method annotated {@link PermissionNo}(requestCode).
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        boolean granted = allGranted(grantResults);
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                int code;
                if (granted && method.isAnnotationPresent(PermissionYes.class)) {
                    code = method.getAnnotation(PermissionYes.class).value();
                } else if (!granted && method.isAnnotationPresent(PermissionNo.class)) {
                    code = method.getAnnotation(PermissionNo.class).value();
                } else {
                    continue;
                }
                if (code == requestCode) {
                    invoke(target, method);
                    return;
                }
            }
        }
    }

    private static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            // An interrupted request comes back empty.
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void invoke(Object target, Method method) {
        try {
            method.setAccessible(true);
            method.invoke(target);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }
}
