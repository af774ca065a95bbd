// Stand-in for FlycoDialog's ZoomOutExit (com.flyco.animation.ZoomExit, not served): an exit
// animation that shrinks to 80 % while fading out.
package com.flyco.animation.ZoomExit;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.flyco.animation.BaseAnimatorSet;

public class ZoomOutExit extends BaseAnimatorSet {
    @Override
    protected void setupAnimation(View view, ViewPropertyAnimator animator) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        animator.alpha(0f).scaleX(0.8f).scaleY(0.8f);
    }
}
