// Stand-in for FlycoDialog's button click listener (com.flyco.dialog.listener, not served).
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    /** The button this listener was given for was clicked. */
    void onBtnClick();
}
