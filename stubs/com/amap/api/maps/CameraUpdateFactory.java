// Stand-in for the AMap map SDK (com.amap.api.maps, not served): the camera changes callers ask for.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Only four of the SDK's factories are here; the SDK's CameraUpdateFactory also has zoomIn,
 * zoomOut, zoomTo, zoomBy, scrollBy and changeLatLng, among others.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres on the point and keeps the zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    /**
     * Centres on the bounds with the largest zoom at which they fit in the view, less the padding
     * (in pixels) on every side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                if (bounds.southwest == null || bounds.northeast == null) {
                    return current;
                }
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1; // across the 180th meridian
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                double fitWidth = Math.max(1, width - 2 * padding) / Projection.TILE_SIZE;
                double fitHeight = Math.max(1, height - 2 * padding) / Projection.TILE_SIZE;
                // log2(view / span) is the zoom at which the span fills the view exactly.
                double zoom = Math.min(
                        east > west ? log2(fitWidth / (east - west)) : AMap.MAX_ZOOM,
                        south > north ? log2(fitHeight / (south - north)) : AMap.MAX_ZOOM);
                LatLng center = new LatLng(Projection.latitude((north + south) / 2),
                        Projection.longitude((west + east) / 2));
                return new CameraPosition(center, (float) zoom, current.tilt, current.bearing);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
