// Stand-in for AndPermission's PermissionListener (com.yanzhenjie.permission, not served).
package com.yanzhenjie.permission;

public interface PermissionListener {
    /** Every permission of the request was granted. */
    void onSucceed(int requestCode);

    /** At least one permission of the request was denied. */
    void onFailed(int requestCode);
}
