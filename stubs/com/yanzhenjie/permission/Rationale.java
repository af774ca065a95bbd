// Stand-in for AndPermission's Rationale (com.yanzhenjie.permission, not served).
package com.yanzhenjie.permission;

public interface Rationale {
    /** Goes on with the request: the system permission prompt is asked for. */
    void resume();
}
