// Stand-in for the AMap search SDK (com.amap.api.services, not served): the answer to a reverse geocode.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }

    /** Null when the geocoder knows no address there. */
    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
