// Stand-in for the AMap map SDK (com.amap.api.maps, not served): a change of the camera, made by
// CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /**
     * The camera after this change, for the current camera and a view of the given size.
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
