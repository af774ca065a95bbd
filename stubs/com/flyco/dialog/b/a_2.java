// Stand-in for FlycoDialog's button click listener (com.flyco.dialog.listener, not served).
package com.flyco.dialog.b;

public interface a_2 {
    /** The button this listener was given for was clicked. */
    void a();
}
