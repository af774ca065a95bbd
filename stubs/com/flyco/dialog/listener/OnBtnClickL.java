// Stand-in for FlycoDialog's OnBtnClickL (com.flyco.dialog.listener, not served): button click listener.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    /** The button this listener was given for was clicked. */
    void onBtnClick();
}
