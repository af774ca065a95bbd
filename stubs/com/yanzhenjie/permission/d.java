// Stand-in for AndPermission's result listener (com.yanzhenjie.permission, not served).
package com.yanzhenjie.permission;

public interface d {
    /** Every permission of the request was granted. */
    void a(int requestCode);

    /** At least one permission of the request was denied. */
    void b(int requestCode);
}
