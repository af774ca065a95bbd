// Stand-in for the AMap search SDK (com.amap.api.services, not served; its servers answer searches):
// nearby places from the platform's android.location.Geocoder.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceLookup;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Places the geocoder knows around the bound's centre, within its radius and nearest first, one
 * page of them. Geocoder places carry no category, so the query's type list selects nothing.
 */
public class PoiSearch {
    /** Result codes, as the SDK's: 1000 success, 1804 network or geocoder failure. */
    static final int CODE_SUCCESS = 1000;
    static final int CODE_NETWORK_ERROR = 1804;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * @param keyword words a place's name or address must contain; empty for any
         * @param type    the SDK's category list (not used here)
         * @param city    the city to search in; empty for any (not used here: the bound limits)
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        /** Pages count from 1. */
        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(1, pageNum);
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /** A circle of radius metres around center. */
        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches on a background thread; the listener hears on the main thread. */
    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        final OnPoiSearchListener l = listener;
        PlaceLookup.inBackground(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> found = new ArrayList<>();
                int code = CODE_SUCCESS;
                try {
                    found = search(q, b);
                } catch (IOException | IllegalArgumentException e) {
                    code = CODE_NETWORK_ERROR;
                }
                final PoiResult result = new PoiResult(found);
                final int rCode = code;
                PlaceLookup.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onPoiSearched(result, rCode);
                        }
                    }
                });
            }
        });
    }

    private ArrayList<PoiItem> search(Query q, SearchBound b) throws IOException {
        ArrayList<PoiItem> items = new ArrayList<>();
        if (b == null) {
            return items; // a search without a place to search around finds nothing here
        }
        final LatLng center = new LatLng(b.center.getLatitude(), b.center.getLongitude());
        List<Address> addresses = PlaceLookup.addressesAt(context, center.latitude, center.longitude,
                q.pageNum * q.pageSize);
        for (Address address : addresses) {
            if (!address.hasLatitude() || !address.hasLongitude()) {
                continue;
            }
            LatLng position = new LatLng(address.getLatitude(), address.getLongitude());
            String name = PlaceLookup.placeName(address);
            String text = PlaceLookup.addressText(address);
            boolean matches = q.keyword == null || q.keyword.isEmpty()
                    || name.contains(q.keyword) || text.contains(q.keyword);
            if (matches && AMapUtils.calculateLineDistance(center, position) <= b.radius) {
                items.add(new PoiItem(String.valueOf(items.size()),
                        new LatLonPoint(position.latitude, position.longitude), name, text));
            }
        }
        Collections.sort(items, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem c) {
                return Float.compare(distance(center, a), distance(center, c));
            }
        });
        int from = Math.min(items.size(), (q.pageNum - 1) * q.pageSize);
        int to = Math.min(items.size(), from + q.pageSize);
        return new ArrayList<>(items.subList(from, to));
    }

    private static float distance(LatLng center, PoiItem item) {
        return AMapUtils.calculateLineDistance(center,
                new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
    }
}
