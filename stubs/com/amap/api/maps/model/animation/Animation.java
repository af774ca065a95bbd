// Stand-in for the AMap map SDK (com.amap.api.maps, not served): an animation a marker plays.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.Marker;

public abstract class Animation {
    /** How long an animation runs, in milliseconds; callers never change it. */
    private static final long DURATION = 250;

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * This is a fixed value here; the SDK's Animation sets it through setDuration.
     */
    public long getDuration() {
        return DURATION;
    }

    /**
     * Sets the marker to the given point of the animation, from 0 (start) to 1 (end).
     */
    public abstract void apply(Marker marker, float fraction);
}
