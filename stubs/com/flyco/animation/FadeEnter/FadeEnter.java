// Stand-in for FlycoDialog's FadeEnter (com.flyco.animation.FadeEnter, not served): fade in.
package com.flyco.animation.FadeEnter;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.flyco.animation.BaseAnimatorSet;

public class FadeEnter extends BaseAnimatorSet {
    @Override
    protected void setupAnimation(View view, ViewPropertyAnimator animator) {
        view.setAlpha(0f);
        animator.alpha(1f);
    }
}
