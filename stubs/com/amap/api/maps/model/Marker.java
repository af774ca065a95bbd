// Stand-in for the AMap map SDK (com.amap.api.maps, not served): a picture pinned to a point of the map.
package com.amap.api.maps.model;

import android.os.SystemClock;

import com.amap.api.maps.model.animation.Animation;

/**
 * Safe to change from any thread: the map view reads the volatile fields when it draws.
 */
public final class Marker {
    /**
     * The map that holds the marker (implemented by AMap).
     */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        void removeMarker(Marker marker);

        /** Redraws the map; callable from any thread. */
        void invalidate();

        /** Runs the task on the main thread after the given delay. */
        void postToMain(Runnable task, long delayMillis);
    }

    private final Owner owner;
    /**
     * The position is fixed once the marker is made. Unlike the SDK's marker, this one has no
     * setPosition, so moving a marker means removing it and adding another.
     */
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final String title;
    private volatile BitmapDescriptor icon;
    private volatile float alpha = 1f;
    private volatile String snippet;
    private volatile Object object;
    private volatile Animation animation;
    private volatile Animation.AnimationListener animationListener;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.invalidate();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        owner.invalidate();
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public void remove() {
        owner.removeMarker(this);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Plays the animation set on the marker on the main thread, one step a frame; the listener
     * hears its start and its end.
     */
    public void startAnimation() {
        final Animation anim = animation;
        final Animation.AnimationListener listener = animationListener;
        if (anim == null) {
            return;
        }
        owner.postToMain(new Runnable() {
            private long start = -1;

            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                if (start < 0) {
                    start = now;
                    if (listener != null) {
                        listener.onAnimationStart();
                    }
                }
                long duration = anim.getDuration();
                float fraction = duration <= 0 ? 1f : Math.min(1f, (now - start) / (float) duration);
                anim.apply(Marker.this, fraction);
                if (fraction < 1f) {
                    owner.postToMain(this, 16);
                } else if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }, 0);
    }
}
