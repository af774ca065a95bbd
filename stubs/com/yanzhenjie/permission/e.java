// Stand-in for AndPermission's "denied" annotation (com.yanzhenjie.permission, not served).
package com.yanzhenjie.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method run when a permission of request a() was denied. The method may be private and
 * takes no arguments or a List&lt;String&gt; of the denied permissions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface e {
    int a();
}
