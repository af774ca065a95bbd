/*
 * Wraps a RecyclerView adapter so that each newly shown item fades its alpha from a start value up
 * to fully opaque, using the base class's timing.
 */
package net.synero.fzfp.widget.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlphaInAnimationAdapter extends BaseAnimationAdapter {
    private final float startAlpha;

    public AlphaInAnimationAdapter(RecyclerView.Adapter baseAdapter) {
        // A start alpha of 0 makes items fade in from fully transparent.
        this(baseAdapter, 0);
    }

    public AlphaInAnimationAdapter(RecyclerView.Adapter baseAdapter, float startAlpha) {
        super(baseAdapter);
        this.startAlpha = startAlpha;
    }

    @Override protected Animator[] getAnimators(View view) {
        return new Animator[] {
                ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1.0f)
        };
    }
}
