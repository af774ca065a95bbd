/*
 * Lets the user choose a place for an off-site sign-in by moving the map. After initListener
 * centres the map on the "LTTD"/"LGTD" extras, each time the camera stops, and only until the user
 * picks a list entry, the centre is reverse-geocoded and nearby places are searched. Both answers
 * arrive asynchronously: onRegeocodeSearched stores a "[位置]" entry in locatedPoi, and
 * onPoiSearched lists that entry first, followed by the search results. The entry shown is
 * whichever geocode result had arrived when the search returned, possibly one from an earlier
 * camera position. The search menu item opens an address dialog whose confirmed coordinates become
 * the new centre, and confirm posts the selected PoiItem as a "MSG_SIGNIN_POSITION_UPDATE" event.
 */
package net.synero.signin.main.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;

import net.synero.shzh.signin.R;
import net.synero.signin.util.ParamStore;
import net.synero.signin.base.BaseAMapActivity;
import net.synero.signin.widget.decoration.DividerItemDecoration;
import net.synero.signin.widget.dialog.addrchoice.AddrChoiceDialog;

import org.json.JSONObject;

/**
 * 位置调整页
 */
public class OffSiteAddrAdjustActivity extends BaseAMapActivity implements Toolbar
        .OnMenuItemClickListener, View.OnClickListener, AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, PoiAdapter
                .OnPoiSelectListener {


    private PoiAdapter poiAdapter;
    private GeocodeSearch geocodeSearch;
    private LatLng centerLatLng;
    private Intent intent;
    private PoiItem locatedPoi;
    private AddrChoiceDialog addrDialog;
    /**
     * Only set to true in onPoiSelected and never reset here; once set, camera stops no longer
     * start a geocode or search.
     */
    private boolean userPicked = false;


    private void reverseGeocode(LatLonPoint latLng) {
        // Asks for the address within 200 m of the point, in AMAP coordinates; the answer arrives
        // in onRegeocodeSearched.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLng, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    private void searchNearbyPois(LatLng center) {
        //设置POI 查询相关参数 并具体查询
        PoiSearch.Query poiQuery = new PoiSearch.Query("", "生活服务|体育休闲服务|" +
                "医疗保健服务|商务住宅|政府机构及社会团体|道路附属设施|地名地址信息|风景名胜|公司企业", "");
        // Only the first page of up to 100 category-filtered results within 1000 m is requested.
        poiQuery.setPageSize(100);
        poiQuery.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(center.latitude, center
                .longitude), 1000));
        // 设置搜索区域为以坐标为圆心，1000米
        poiSearch.searchPOIAsyn();
    }

    /**
     * 高德地图geocodesearch初始化
     */
    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

    }

    /**
     * 清除所有地图元素
     */
    private void clearMap(LatLng latLng) {
        // The argument is ignored; every overlay on the map is removed.
        aMap.clear();
    }

    private void initRecyclerView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.recPoi);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.signin_divider_recview));
        rv.setHasFixedSize(true);
        poiAdapter = new PoiAdapter(null);
        poiAdapter.setOnPoiSelectListener(this);
        rv.setAdapter(poiAdapter);

    }

    /**
     * 初始化AMap对象
     */
    protected void initMap() {
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id
                    .map)).getMap();
        }
        super.initMap();
        // Registered after the base setup so that each finished camera move drives
        // onCameraChangeFinish.
        aMap.setOnCameraChangeListener(this);
    }


    private void showAddrChoiceDialog() {
        // A new dialog is built each time, with this activity as its click listener, so its
        // imgSure and imgCancel clicks reach onClick.
        addrDialog = new AddrChoiceDialog(this);
        addrDialog.setClickListener(this);
        addrDialog.show();
    }

    @Override
    public void onPoiSelected(PoiItem poiItem) {
        // Moves the map to the chosen entry; userPicked then stops later camera stops from
        // replacing the list the user chose from.
        moveToLocationWithZoom(poiItem.getLatLonPoint().getLatitude(), poiItem
                .getLatLonPoint().getLongitude(), DEFAULT_ZOOM_LEVEL);
        userPicked = true;

    }

    @Override
    public void initView() {
        setContentView(R.layout.signin_activity_addradjust_offsite);
        intent = getIntent();
        initMap();
        initGeocodeSearch();
        initRecyclerView();
    }

    @Override
    public void initData(Bundle savedInstance) {

    }

    @Override
    public void initListener() {
        toolbar.setOnMenuItemClickListener(this);
        // Missing extras fall back to latitude 0 and longitude 0.
        LatLng center = new LatLng(intent.getDoubleExtra("LTTD", 0), intent.getDoubleExtra
                ("LGTD", 0));
        animateToLatLng(center, DEFAULT_ZOOM_LEVEL);
        clearMap(center);
        searchNearbyPois(center);

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude,
                cameraPosition.target.longitude);
        // The centre is recorded on every camera stop, even after a pick.
        centerLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
        if (!userPicked) {
            reverseGeocode(latLonPoint);
            searchNearbyPois(centerLatLng);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgSure) {
            JSONObject address;
            // The dialog's selection is a JSON object read for "lat" and "lng".
            address = addrDialog.getSelected();
            if (address == null) {
                showMessageDialog(getString(R.string.signin_addr_must_choice));
            } else {
                // The coordinates are passed through convertFromGps before use as the map centre
                // and search point.
                LatLng gcjPos = convertFromGps(new LatLng(address.optDouble("lat"), address.optDouble("lng")));
                animateToLatLng(gcjPos, DEFAULT_ZOOM_LEVEL);
                searchNearbyPois(gcjPos);
                addrDialog.cancel();
            }

        } else if (id == R.id.imgCancel) {
            addrDialog.cancel();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ISLOCATE true chooses the locate menu; otherwise, including when the extra is absent,
        // the off-site menu is used.
        if (intent.getBooleanExtra("ISLOCATE", false)) {
            getMenuInflater().inflate(R.menu.signin_menu_addradjust_locate, menu);
        } else {
            getMenuInflater().inflate(R.menu.signin_menu_addradjust_offsite, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (addrDialog != null) {
            // The dialog exists only if the search item was used at least once.
            addrDialog.release();
        }
        super.onDestroy();
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Confirming with no selection only shows a toast and leaves the screen open.
        if (id == R.id.item_confirm) {
            PoiItem selectedPoiItem;
            selectedPoiItem = poiAdapter.getSelectedItem();
            if (selectedPoiItem == null) {
                showToast(getString(R.string.signin_no_poiitem));
            } else {
                ParamStore params = new ParamStore(
                        "MSG_SIGNIN_POSITION_UPDATE");
                params.put("POIITEM", selectedPoiItem);
                ParamStore.postEvent(params);
                finish();
            }


        } else if (id == R.id.item_search) {
            showAddrChoiceDialog();
        }
        return true;
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A fresh list is built on each result, with the stored located entry, if any, placed
        // first.
        ArrayList<PoiItem> poiResult = new ArrayList<>();
        if (locatedPoi != null) {
            poiResult.add(locatedPoi);
        }
        // A failed search still replaces the list, then holding only the located entry or nothing.
        if (rCode == 1000 && result != null)
            poiResult.addAll(result.getPois());
        poiAdapter.setPoiItems(poiResult);

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Codes other than 1000 are ignored silently; a success without a formatted address shows
        // a toast instead.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String name;
                // The name uses the first non-empty value among building, neighbourhood and
                // township, falling back to the district; for example, an empty building with a
                // neighbourhood set gives "[位置]" plus that neighbourhood.
                if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getBuilding())) {
                    name = "[位置]" + regeocodeResult.getRegeocodeAddress().getBuilding();
                } else if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress()
                        .getNeighborhood())) {
                    name = "[位置]" + regeocodeResult.getRegeocodeAddress().getNeighborhood();
                } else if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress()
                        .getTownship())) {
                    name = "[位置]" + regeocodeResult.getRegeocodeAddress().getTownship();
                } else {
                    name = "[位置]" + regeocodeResult.getRegeocodeAddress().getDistrict();
                }
                // The position comes from the query point, not from the address, so the entry sits
                // exactly at the centre that was geocoded.
                locatedPoi = new PoiItem("222", new LatLonPoint(regeocodeResult
                        .getRegeocodeQuery().getPoint().getLatitude(), regeocodeResult
                        .getRegeocodeQuery().getPoint().getLongitude()), name, regeocodeResult
                        .getRegeocodeAddress().getFormatAddress());
            } else {
                showToast(getString(R.string.signin_no_result));
            }
        }
    }
}
