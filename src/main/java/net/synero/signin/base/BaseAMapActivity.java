/*
 * Base activity for screens with an AMap map: a subclass assigns aMap and then calls initMap,
 * which registers this activity as the marker-click, map-click and info-window listener and sets
 * up the controls. Camera helpers then jump or animate to coordinates, and convertFromGps turns
 * GPS fixes into the map's coordinate system. A marker click records the marker in selectedMarker,
 * so a later click on the map hides its info window.
 */
package net.synero.signin.base;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public abstract class BaseAMapActivity extends BaseActivity implements AMap.InfoWindowAdapter,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    protected AMap aMap;
    protected UiSettings uiSettings;
    public static int DEFAULT_ZOOM_LEVEL = 17;

    protected void initMap() {
        // aMap must be assigned before this call; while it is null nothing is registered and
        // uiSettings stays null.
        if (aMap != null) {
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);


            uiSettings = aMap.getUiSettings();

            uiSettings.setZoomPosition(1);// 缩放按钮的位
            uiSettings.setScaleControlsEnabled(true);// 比例尺
            uiSettings.setZoomControlsEnabled(false);// 去除缩放工具
            /* 设置手势滑动的开关 */
            uiSettings.setTiltGesturesEnabled(false);// 倾斜
            uiSettings.setRotateGesturesEnabled(false);// 旋转
        }
    }

    protected void moveToLocation(double lat, double lng) {
        moveToLatLng(new LatLng(lat, lng));
    }

    protected void moveToLocationWithZoom(double lat, double lng, float zoomLevel) {
        animateToLatLng(new LatLng(lat, lng), zoomLevel);
    }

    /**
     * Moves without animation, then calls callback.onFinish at once on the same thread; a null
     * callback is skipped.
     */
    protected void moveCamera(CameraUpdate cameraUpdate,
                              AMap.CancelableCallback callback) {
        aMap.moveCamera(cameraUpdate);
        if (callback != null) callback.onFinish();
    }

    /**
     * Keeps the current zoom and only recenters, unlike animateToLatLng, which also sets the zoom.
     */
    protected void moveToLatLng(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        aMap.moveCamera(cameraUpdate);
    }

    protected void animateToLatLng(LatLng latLng, float zoomLevel) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                latLng, zoomLevel);
        aMap.animateCamera(cameraUpdate);
    }

    // 转gps坐标
    public LatLng convertFromGps(LatLng latLng) {
        // A new converter is built on each call; the source type is set to GPS before the point is
        // given, and convert returns the converted point.
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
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
        // Returning false leaves the map's default marker-click handling in place; the marker
        // stays referenced until another marker is clicked.
        selectedMarker = marker;
        return false;
    }
}
