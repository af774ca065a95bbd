// Stand-in for AndPermission's RationaleListener (com.yanzhenjie.permission, not served).
package com.yanzhenjie.permission;

public interface RationaleListener {
    /**
     * Asked before the system prompt when the user has denied a permission before; call
     * rationale.resume() to go on with the request, or nothing to drop it.
     */
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
