/*
 * Plots the sign-in records passed in as a serializable list as markers on a full map, then fits
 * the camera to them. initView sets up the map first. initListener then reads the records from the
 * intent and adds a marker for each record with both coordinates. When there are at least two
 * records, it animates to bounds covering them. Each marker carries its record as its object, and
 * marker taps are consumed without showing an info window.
 */
package net.synero.signin.main.record;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.avos.avoscloud.AVObject;

import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseAMapActivity;

public class RecordMapActivity extends BaseAMapActivity {

    private Intent intent;
    private List<AVObject> records;

    private void addRecordMarker(LatLng position, AVObject recordData, int markerIndex) {
        // Each marker moves the camera to its own point at zoom 15, tilt 0 and bearing 30, so the
        // last added marker sets the view unless zoomToRecords moves it later.
        CameraPosition cameraPosition = new CameraPosition(position, 15, 0, 30);
        moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);

        MarkerOptions markerOpt = new MarkerOptions();
        markerOpt.position(position);
        markerOpt.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.signin_locate_num)));
        // The centre anchor puts the middle of the icon on the point.
        markerOpt.anchor(.5f, .5f);
        Marker marker = aMap.addMarker(markerOpt);
        marker.setSnippet("");
        // Attaching the record lets a marker be traced back to its data.
        marker.setObject(recordData);
    }

    private void zoomToRecords(List<AVObject> records) {
        // With fewer than two records, the camera stays where the last addRecordMarker left it.
        if (records == null || records.size() < 2)
            return;
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        boolean located = false;
        for (AVObject recordItem : records) {
            AVObject signinRecord = recordItem.getAVObject("signinRecord");
            String latitudeStr = signinRecord.getString("latitude");
            String longitudeStr = signinRecord.getString("longitude");
            if (TextUtils.isEmpty(latitudeStr) ||
                    TextUtils.isEmpty(longitudeStr))
                continue;
            // A tiny random offset keeps points at the same spot apart
            Double latitude = Double.parseDouble(latitudeStr) + Math.random() / 50000;
            // Each offset is below 1/50000 of a degree, so the bounds differ only slightly from
            // the marker positions.
            Double longitude = Double.parseDouble(longitudeStr) + Math.random() / 50000;
            LatLng position = new LatLng(latitude, longitude);
            boundBuilder.include(position);
            located = true;
        }
        // Without a record that has both coordinates there are no bounds to fit
        if (!located)
            return;
        LatLngBounds latLngBounds = boundBuilder.build();
        // The 10 is the padding in pixels kept between the bounds and the map edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
    }

    private void addRecordMarkers(List<AVObject> records) {
        for (int i = 0; i < records.size(); i++) {
            AVObject recordItem = records.get(i);
            AVObject signinRecord = recordItem.getAVObject("signinRecord");
            String latitudeStr = signinRecord.getString("latitude");
            String longitudeStr = signinRecord.getString("longitude");
            if (TextUtils.isEmpty(latitudeStr) ||
                    TextUtils.isEmpty(longitudeStr))
                continue;
            Double latitude = Double.valueOf(latitudeStr);
            Double longitude = Double.valueOf(longitudeStr);
            addRecordMarker(new LatLng(latitude, longitude), recordItem, i);
        }
    }

    protected void initMap() {
        // Looked up from the layout's map fragment only when it hasn't been set yet.
        if (aMap == null)
            aMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
        super.initMap();
        // Unlike the preview map in the record list, this map allows all gestures.
        uiSettings.setAllGesturesEnabled(true);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void initView() {
        setContentView(R.layout.signin_record_map);
        initMap();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
        intent = getIntent();
        // Read under the same RECORD_MARKER key that RecordFragment writes.
        records = (List<AVObject>) intent.getSerializableExtra("RECORD_MARKER");

        // Markers are added before zooming, so the bounds animation is the last camera move.
        addRecordMarkers(records);
        zoomToRecords(records);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.hideInfoWindow();
        // Returning true consumes the tap, so the map's default marker handling doesn't run.
        return true;
    }
}
