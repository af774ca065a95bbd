// Stand-in for AndPermission's rationale listener (com.yanzhenjie.permission, not served).
package com.yanzhenjie.permission;

public interface i {
    /**
     * Asked before the system prompt when the user has denied a permission before; call
     * rationale.a() to go on with the request, or nothing to drop it.
     */
    void a(int requestCode, h rationale);
}
