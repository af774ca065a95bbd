// Stand-in for the AMap search SDK (com.amap.api.services, not served; its servers answer searches):
// reverse geocoding by the platform's android.location.Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.PlaceLookup;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    /** The map's own (GCJ-02) coordinate system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the point up on a background thread; the listener hears on the main thread with 1000
     * (the address, or none when the geocoder knows none) or 1804 (geocoder failed).
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        PlaceLookup.inBackground(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int code = 1000;
                try {
                    List<Address> found = PlaceLookup.addressesAt(context,
                            query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                    if (!found.isEmpty()) {
                        address = new RegeocodeAddress(found.get(0));
                    }
                } catch (IOException | IllegalArgumentException e) {
                    code = 1804;
                }
                final RegeocodeResult result = new RegeocodeResult(query, address);
                final int rCode = code;
                PlaceLookup.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        });
    }
}
