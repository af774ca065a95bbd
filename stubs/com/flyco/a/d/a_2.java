// Stand-in for a FlycoDialog enter animation (com.flyco.animation, not served): fade in.
package com.flyco.a.d;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.flyco.a.BaseAnimatorSet;

public class a_2 extends BaseAnimatorSet {
    @Override
    protected void setupAnimation(View view, ViewPropertyAnimator animator) {
        view.setAlpha(0f);
        animator.alpha(1f);
    }
}
