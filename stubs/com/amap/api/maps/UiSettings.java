// Stand-in for the AMap map SDK (com.amap.api.maps, not served): the map's gesture and control switches.
package com.amap.api.maps;

/**
 * The plain map view pans by dragging and draws a scale bar; it has no zoom buttons and never
 * zooms by gesture, tilts or rotates, so those switches change nothing.
 */
public final class UiSettings {
    private final AMap map;
    private volatile boolean scrollGesturesEnabled = true;
    private volatile boolean scaleControlsEnabled = false;

    UiSettings(AMap map) {
        this.map = map;
    }

    /**
     * Sets only the scroll switch; in the SDK this also switches the zoom, tilt and rotate
     * gestures.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
        map.invalidate();
    }

    public boolean isScaleControlsEnabled() {
        return scaleControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    /** Where the zoom buttons would sit (the SDK's 1 is the right middle). */
    public void setZoomPosition(int position) {
    }
}
