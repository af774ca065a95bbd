// Stand-in for the AMap map SDK (com.amap.api.maps, not served): the map's gesture and control switches.
package com.amap.api.maps;

/**
 * The plain map view pans by dragging and draws a scale bar; it has no zoom buttons and never
 * tilts or rotates, so those switches are only kept.
 */
public final class UiSettings {
    private final AMap map;
    private volatile boolean scrollGesturesEnabled = true;
    private volatile boolean zoomGesturesEnabled = true;
    private volatile boolean tiltGesturesEnabled = true;
    private volatile boolean rotateGesturesEnabled = true;
    private volatile boolean scaleControlsEnabled = false;
    private volatile boolean zoomControlsEnabled = true;
    private volatile int zoomPosition;

    UiSettings(AMap map) {
        this.map = map;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
        rotateGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
        map.invalidate();
    }

    public boolean isScaleControlsEnabled() {
        return scaleControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    /** Where the zoom buttons would sit (the SDK's 1 is the right middle). */
    public void setZoomPosition(int position) {
        zoomPosition = position;
    }
}
