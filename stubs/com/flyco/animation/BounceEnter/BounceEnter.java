// Stand-in for FlycoDialog's BounceEnter (com.flyco.animation.BounceEnter, not served): an enter
// animation that grows from 80 % with a small overshoot while fading in.
package com.flyco.animation.BounceEnter;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;

import com.flyco.animation.BaseAnimatorSet;

public class BounceEnter extends BaseAnimatorSet {
    @Override
    protected void setupAnimation(View view, ViewPropertyAnimator animator) {
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        animator.alpha(1f).scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator());
    }
}
