/*
 * Fragment counterpart of the map base: a subclass assigns aMap and calls initMap to register the
 * click and info-window listeners and set the scale and zoom controls, leaving gestures at their
 * defaults. animateToLatLng recenters with a zoom, and selectedMarker keeps the last clicked
 * marker so that a map click can hide its info window.
 */
package net.synero.signin.base;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public abstract class BaseAMapFragment extends BaseFragment implements AMap.InfoWindowAdapter,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    protected AMap aMap;
    protected UiSettings uiSettings;
    public static int DEFAULT_ZOOM_LEVEL = 14;

    protected void initMap() {
        // Without an assigned aMap the call does nothing and uiSettings stays null.
        if (aMap != null) {
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);


            uiSettings = aMap.getUiSettings();

            uiSettings.setZoomPosition(1);// 缩放按钮的位
            uiSettings.setScaleControlsEnabled(true);// 比例尺
            uiSettings.setZoomControlsEnabled(false);// 去除缩放工具
        }
    }

    protected void animateToLatLng(LatLng latLng, float zoomLevel) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                latLng, zoomLevel);
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * 地图上选中的标注
     */
    protected Marker selectedMarker;

    @Override
    public void onMapClick(LatLng latLng) {
        if(null != selectedMarker){
            selectedMarker.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        // False keeps the map's default marker-click handling.
        return false;
    }
}
