// Stand-in for the AMap location SDK (com.amap.api.location, not served): how the client locates.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** GPS and network together (the SDK's spelling). */
        Hight_Accuracy
    }

    private boolean needAddress = true;
    private boolean onceLocation = false;
    private long interval = 2000;

    /** Only Hight_Accuracy exists: GPS first, then the network provider. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        // The mode argument is ignored; AMap's option also offers Battery_Saving and
        // Device_Sensors and locates according to the mode given.
        return this;
    }

    /** Fills the fix's address and place name from the geocoder. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** Milliseconds between fixes, at least 1000. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000, interval);
        return this;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    long getInterval() {
        return interval;
    }
}
