/*
 * Lets the user choose a nearby place around the position passed in the "LTTD" and "LGTD" extras
 * and sends it back as an event. initView sets the layout and builds the map and list;
 * initListener then reads the intent and adapter that initView stored, so it must run after it.
 * initListener centres the map, places a marker and starts an asynchronous search within 1000 m
 * whose results fill the list in onPoiSearched. Picking a list entry moves the map and marker
 * there, and the confirm menu item posts a "MSG_SIGNIN_POSITION_UPDATE" ParamStore carrying the
 * selected PoiItem under "POIITEM" and then closes.
 */
package net.synero.signin.main.signin;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import net.synero.shzh.signin.R;
import net.synero.signin.util.ParamStore;
import net.synero.signin.base.BaseAMapActivity;
import net.synero.signin.widget.decoration.DividerItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 位置调整页
 */
public class LocaleAddrAdjustActivity extends BaseAMapActivity implements Toolbar
        .OnMenuItemClickListener, PoiSearch.OnPoiSearchListener, PoiAdapter.OnPoiSelectListener {


    private PoiAdapter poiAdapter;
    private Intent intent;


    /**
     * The empty keyword and city mean results are filtered only by the listed category types; only
     * the first page of up to 100 results is requested, and it comes back through onPoiSearched.
     */
    private void searchNearbyPois(LatLng center) {
        //设置POI 查询相关参数 并具体查询
        PoiSearch.Query poiQuery = new PoiSearch.Query("", "生活服务|" +
                "体育休闲服务|医疗保健服务|商务住宅|政府机构及社会团体|道路附属设施|地名地址信息|风景名胜|公司企业", "");
        poiQuery.setPageSize(100);
        poiQuery.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(center.latitude, center
                .longitude), 1000));
        // 设置搜索区域为以坐标为圆心，1000米
        poiSearch.searchPOIAsyn();
    }


    private void initRecyclerView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.recPoi);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.signin_divider_recview));
        rv.setHasFixedSize(true);
        // The list starts empty and is filled when the search returns.
        poiAdapter = new PoiAdapter(null);
        poiAdapter.setOnPoiSelectListener(this);
        rv.setAdapter(poiAdapter);


    }

    /**
     * 清除所有marker，显示当前marker
     */
    private void showLocationMarker(LatLng latLng) {
        // Clearing first keeps a single marker on the map at any time.
        aMap.clear();
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap
                (BitmapFactory
                        .decodeResource(getResources(), R.mipmap.signin_locate_num))).position
                (latLng));
    }

    /**
     * 初始化AMap对象
     */
    protected void initMap() {
        // The fragment's map is looked up only when none is set yet, before the base class setup
        // runs on it.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id
                    .map)).getMap();
        }
        super.initMap();
    }

    @Override
    public void onPoiSelected(PoiItem poiItem) {
        moveToLocationWithZoom(poiItem.getLatLonPoint().getLatitude(), poiItem
                .getLatLonPoint().getLongitude(), DEFAULT_ZOOM_LEVEL);
        showLocationMarker(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem
                .getLatLonPoint().getLongitude()));

    }

    @Override
    public void initView() {
        setContentView(R.layout.signin_activity_addradjust_locale);
        intent = getIntent();
        initMap();
        initRecyclerView();
    }

    @Override
    public void initData(Bundle savedInstance) {
        // 注册消息接收
        ParamStore.register(this);
    }

    @Override
    public void initListener() {
        toolbar.setOnMenuItemClickListener(this);
        // Missing extras fall back to latitude 0 and longitude 0.
        LatLng center = new LatLng(intent.getDoubleExtra("LTTD", 0), intent.getDoubleExtra
                ("LGTD", 0));
        animateToLatLng(center, DEFAULT_ZOOM_LEVEL);
        showLocationMarker(center);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.signin_menu_addradjust_locate, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // 解绑消息接收
        ParamStore.unregister(this);
        // Unregisters before the base teardown, pairing with the registration in initData.
        super.onDestroy();
    }

    /**
     * The body is empty, so received ParamStore events have no effect here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ParamStore paramStore) {


    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Confirming with no selection only shows a toast and leaves the screen open.
        if (item.getItemId() == R.id.item_confirm) {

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


        }
        // Returns true for every item, so each click counts as handled.
        return true;
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Each successful search replaces the whole list; a failed one leaves it as it was.
        if (rCode == 1000 && result != null)
            poiAdapter.setPoiItems(result.getPois());

    }

}
