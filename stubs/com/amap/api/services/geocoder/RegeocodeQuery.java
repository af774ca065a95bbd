// Stand-in for the AMap search SDK (com.amap.api.services, not served): what to reverse-geocode.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    /**
     * @param radius      metres around the point the SDK looks for places in (the geocoder
     *                    answers for the point itself)
     * @param latLonType  the point's coordinate system, e.g. GeocodeSearch.AMAP
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        // Radius and coordinate type are dropped here; the SDK uses both.
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
