// Stand-in for the AMap search SDK (com.amap.api.services, not served): the answer to a forward
// geocode; no caller asks for one, so it is never made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
