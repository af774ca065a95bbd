// Stand-in for the AMap location SDK (com.amap.api.location, not served): hears the location fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
