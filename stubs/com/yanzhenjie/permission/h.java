// Stand-in for AndPermission's rationale handle (com.yanzhenjie.permission, not served).
package com.yanzhenjie.permission;

public interface h {
    /** Goes on with the request: the system permission prompt is asked for. */
    void a();
}
