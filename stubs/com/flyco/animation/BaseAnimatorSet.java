// Stand-in for FlycoDialog's animation base (com.flyco.animation, not served): a short view
// animation a dialog plays on its content when it shows or before it goes away.
package com.flyco.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

public abstract class BaseAnimatorSet {
    /** Length of every dialog animation, in ms. */
    protected long duration = 200;

    /**
     * Sets the start values on view and starts the animation; endAction (may be null) runs when it ends.
     */
    public void start(View view, Runnable endAction) {
        view.animate().cancel();
        ViewPropertyAnimator animator = view.animate().setDuration(duration);
        setupAnimation(view, animator);
        if (endAction != null) {
            animator.withEndAction(endAction);
        }
        animator.start();
    }

    /** Puts view at the start of the animation and tells animator where it ends. */
    protected abstract void setupAnimation(View view, ViewPropertyAnimator animator);

    /** Puts a view back as it was before any animation. */
    public static void reset(View view) {
        view.animate().cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}
