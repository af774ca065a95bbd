/*
 * Shows the sign-ins for one chosen day and area: a paged list of cloud records and a map marker
 * with the day's total at the area centre. Picking a date or an area resets page to 0 and runs
 * both loadRecords and loadCount; pull-to-refresh and reaching the list bottom run loadRecords
 * only. loadRecords sends its results to onRecordsLoaded, which fills the adapter and advances
 * page. The page, loading and querySeq fields are shared between these paths and the async
 * callbacks. Both loaders read the date from dateView's text, so initDatePicker must have set it
 * before any query runs.
 */
package net.synero.signin.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.base.BaseAMapActivity;
import net.synero.signin.history.showmap.HistoryShowMapActivity;
import net.synero.signin.main.history.HistoryDetailActivity;
import net.synero.signin.main.record.EndlessScrollListener;
import net.synero.signin.main.record.RecordTimeComparator;
import net.synero.signin.widget.Calendar.CalendarDialog;
import net.synero.signin.widget.decoration.DividerItemDecoration;
import net.synero.signin.widget.dialog.addrchoice.AddrChoiceDialog;

import org.json.JSONObject;

public class HistoryActivity
        extends BaseAMapActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        HistoryAdapter.OnItemClickListener {

    /**
     * Holds the selected day as yyyy-MM-dd; both loaders append a time to this text to build their
     * bounds.
     */
    private TextView dateView;
    private TextView areaView;
    private SwipeRefreshLayout refreshLayout;
    private HistoryAdapter adapter;
    private AddrChoiceDialog addrDialog;
    private CalendarDialog datePicker;
    /**
     * True while a list query is in flight; BottomLoadListener uses it to avoid starting a second
     * load.
     */
    private boolean loading = false;
    /** Number of the latest list query; an answer to an older one (another day or area) is dropped. */
    private int querySeq = 0;
    /**
     * Index of the next page to fetch; it is 0 for a fresh list and advances only after a
     * successful answer.
     */
    private int page = 0;

    //默认区域（福州市）及其中心点坐标
    private String areaCode = "3501";
    private String lng = "119.305077";
    private String lat = "26.0525017";

    /**
     * Page 0 replaces the list and later pages append. An empty later page sets the footer to
     * FOOTER_STATE_NO_MORE.
     */
    private void onRecordsLoaded(List<AVObject> objs, int pageIndex) {

        //如果是第一页，则清空之前的数据
        if (pageIndex == 0) {
            // Clearing through reset also puts the footer back to RETRY, so a NO_MORE state left
            // by the previous day or area no longer blocks loading.
            adapter.reset();
            showRecords(objs);
        } else {

            if (objs != null && objs.size() > 0) {
                //排序
                Collections.sort(objs, new RecordTimeComparator());
                adapter.addItems(objs);
            } else {
                adapter.setFooterState(HistoryAdapter.FOOTER_STATE_NO_MORE);
            }
        }

        // The page also advances after an empty later page, but the NO_MORE footer set just above
        // stops further bottom loads. Example: after page 0 loads, page becomes 1 and the next
        // scroll skips 30 records.
        page++;
    }

    //显示记录
    private void showRecords(List<AVObject> objs) {

        if (objs != null && objs.size() > 0) {

            //根据记录的时间进行排序
            Collections.sort(objs, new RecordTimeComparator());
            adapter.addItems(objs);

        } else {
            // An empty first page leaves the list empty and tells the user there is no data.
            showMessageDialog(getString(R.string.signin_nodata));
        }
    }

    //显示区域内的签到总人数Marker
    private void showCountMarker(LatLng latLng, int num) {
        // Clearing removes every overlay, including the previous count marker, so a count of 0
        // leaves the map empty and the camera where it was.
        aMap.clear();
        if (num == 0) {
            return;
        }

        //加载图片
        View inflate = LayoutInflater.from(this).inflate(R.layout.signin_marker_bg, null, false);
        TextView tvNum = (TextView) inflate.findViewById(R.id.tvNum);
        tvNum.setText(num + "");

        aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(inflate))
                .position(latLng));

        animateToLatLng(latLng, DEFAULT_ZOOM_LEVEL);
    }

    private void loadRecords(final int pageIndex,String areaCodeTemp) {

        // The prefix match below then uses "3501", which also matches codes such as "350102" that
        // the prefix "350100" would not.
        if (areaCodeTemp.equals("350100")) {
            areaCodeTemp = "3501";
        }

        //日期查询
        AVQuery<AVObject> q_time_s = new AVQuery<>("OriginalSignin");
        // The day comes from the date label; the two queries together bound signinTime from
        // 00:00:00 to 23:59:59 of that day, that last second included.
        String s_time = dateView.getText().toString().trim() + " 00:00:00";
        // Lower bound: the start of the day, inclusive.
        q_time_s.whereGreaterThanOrEqualTo("signinTime", DateUtils.parseDateDefault(s_time, null));
        AVQuery<AVObject> q_time_e = new AVQuery<>("OriginalSignin");
        String e_time = dateView.getText().toString().trim() + " 23:59:59";
        // Adding 1000 ms to 23:59:59 gives the next midnight, and whereLessThan keeps that instant
        // out.
        q_time_e.whereLessThan("signinTime", new Date(DateUtils.parseDateDefault(e_time, null).getTime() + 1000));

        // The two one-sided queries are ANDed, so a record must satisfy both bounds.
        AVQuery<AVObject> q_time = AVQuery.and(Arrays.asList(q_time_s, q_time_e));
        // Only records carrying these fixed orgId and appId values are counted.
        q_time.whereEqualTo("orgId", "jg2017049");
        q_time.whereEqualTo("appId", "cp2017003");
        //排序
        q_time.orderByDescending("signinTime");

        //区域关联查询
        q_time.whereStartsWith("areaCode", areaCodeTemp);


        // Paging is set on q_time, which becomes the subquery of q_sync below; q_sync has no limit
        // or skip of its own. Example: pageIndex 2 asks for the 30 records after the first 60.
        q_time.limit(30);
        q_time.skip(pageIndex * 30);

        // The list shows Poverty objects whose signinRecord points at a matching sign-in, not the
        // sign-ins themselves.
        AVQuery<AVObject> q_sync = new AVQuery<>("Poverty");
        q_sync.whereMatchesQuery("signinRecord", q_time);
        // Including signinRecord brings the linked sign-in back with each result, so the adapter
        // can read it with getAVObject.
        q_sync.include("signinRecord");
        q_sync.orderByDescending("signinTime");


        loading = true;
        // Each call takes a new number; the callback compares its number with querySeq to tell
        // whether a newer query has started since.
        final int seq = ++querySeq;
        q_sync.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A dropped answer leaves the spinner and the loading flag alone; the newer
                // query's callback resets both.
                if (seq != querySeq) return;
                refreshLayout.setRefreshing(false);
                if (e == null) {
                    onRecordsLoaded(list, pageIndex);
                } else {
                    e.printStackTrace();
                    showToast(getString(R.string.signin_common_error));
                    // On failure page is not advanced, so the next bottom load asks for the same
                    // page again; the RETRY footer shows no text.
                    adapter.setFooterState(HistoryAdapter.FOOTER_STATE_RETRY);
                }
                // The flag is cleared on success and on failure, re-enabling bottom loads.
                loading = false;
            }
        });
    }

    /**
     * Uses the same day, area and id filters as loadRecords, with no ordering or paging, and
     * counts the matching OriginalSignin records directly.
     */
    private void loadCount(String areaCodeTemp) {

        if (areaCodeTemp.equals("350100")) {
            areaCodeTemp = "3501";
        }

        //日期查询
        AVQuery<AVObject> q_time_s = new AVQuery<>("OriginalSignin");
        String s_time = dateView.getText().toString().trim() + " 00:00:00";
        q_time_s.whereGreaterThanOrEqualTo("signinTime", DateUtils.parseDateDefault(s_time, null));
        AVQuery<AVObject> q_time_e = new AVQuery<>("OriginalSignin");
        String e_time = dateView.getText().toString().trim() + " 23:59:59";
        q_time_e.whereLessThan("signinTime", new Date(DateUtils.parseDateDefault(e_time, null).getTime() + 1000));

        AVQuery<AVObject> q_time = AVQuery.and(Arrays.asList(q_time_s, q_time_e));
        q_time.whereEqualTo("orgId", "jg2017049");
        q_time.whereEqualTo("appId", "cp2017003");

        //区域关联查询
        q_time.whereStartsWith("areaCode", areaCodeTemp);


        // This callback has no querySeq check.
        q_time.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    //在区域中心显示签到总数
                    try {
                        // The coordinates are parsed before showCountMarker runs, so a lat or lng
                        // that fails to parse is caught here and the previous marker stays on the
                        // map.
                        showCountMarker(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), i);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    // The marker of the previous day or area no longer holds
                    aMap.clear();
                    showToast(getString(R.string.signin_common_error));
                }
            }
        });
    }

    private void initViews() {
        //时间
        dateView = (TextView) findViewById(R.id.tvDate);
        dateView.setOnClickListener(this);

        //区域
        areaView = (TextView) findViewById(R.id.tvArea);
        areaView.setOnClickListener(this);
        // Matches the default areaCode, lat and lng fields.
        areaView.setText("福州市");

        //查看散点图
        findViewById(R.id.tvScatter).setOnClickListener(this);

        //签到记录
        RecyclerView recContent = (RecyclerView) findViewById(R.id.recContent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recContent.setLayoutManager(layoutManager);
        recContent.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.signin_divider_recview2));
        recContent.addOnScrollListener(new BottomLoadListener());
        // A null list makes the adapter start with its own empty list.
        adapter = new HistoryAdapter(null);
        adapter.setItemClickListener(this);
        recContent.setAdapter(adapter);
    }

    private void initDatePicker() {
        // Today's date in the yyyy-MM-dd form that the loaders append their times to.
        dateView.setText(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
        datePicker = new CalendarDialog(this, new CalendarDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(String time) {
                // Keeps only the text before the first space, so the label holds the date without
                // a time.
                dateView.setText(time.split(" ")[0]);

                //重新加载页面数据
                page = 0;
                loadRecords(page, areaCode);

                //加载区域内点个数，设置Marker的覆盖物
                loadCount(areaCode);
            }
        }, "2010-01-01 00:00", "2100-01-01 00:00");
        // Time is hidden, so only a day is picked.
        datePicker.setTimeShown(false);
        datePicker.setLoopScroll(true);
    }

    protected void initMap() {
        // The map is taken from the layout's fragment only when no map is set yet.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        super.initMap();
        // All gestures are turned off after the base setup, so the map can only be moved by code.
        uiSettings.setAllGesturesEnabled(false);
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        // Posting waits until the layout is attached so the spinner can show. Calling
        // setRefreshing(true) does not call onRefresh, so the first page load is started by hand
        // here.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    private void showAddrChoice() {
        // A new dialog is made on each open. Its listener is this activity, so its imgCancel and
        // imgSure clicks arrive in onClick.
        addrDialog = new AddrChoiceDialog(this);
        addrDialog.setClickListener(this);
        addrDialog.show();
    }

    @Override
    public void initView() {
        setContentView(R.layout.signin_activity_history);

        //加载内容
        initMap();
        initViews();
        initDatePicker();
        initRefresh();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
        //首次进入时加载区域内签到总数
        loadCount(areaCode);

    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the screen's own views and the address dialog's buttons, told
        // apart by view id.
        int id = v.getId();
        if (id == R.id.tvDate) {
            datePicker.show(dateView.getText().toString());
        } else if (id == R.id.tvScatter) {
            Intent intent = new Intent(this, HistoryShowMapActivity.class);
            // Passes the current area centre, code and day to the scatter map screen.
            intent.putExtra("LTTD", lat);
            intent.putExtra("LGTD", lng);
            intent.putExtra("AREACODE", areaCode);
            intent.putExtra("TIME", dateView.getText().toString().trim());
            startActivity(intent);
        } else if (id == R.id.tvArea) { // 地点选择
            showAddrChoice();
        } else if (id == R.id.imgCancel) { // 关闭地点选择
            addrDialog.cancel();
        } else if (id == R.id.imgSure) { // 确定地点
            JSONObject selected = addrDialog.getSelected();
            // Without a selection the dialog stays open and nothing reloads.
            if (selected == null) {
                showMessageDialog(getString(R.string.signin_addr_must_choice));
                return;
            }

            String addr = addrDialog.getAddress();
            // An empty address falls back to the default city name.
            areaView.setText(TextUtils.isEmpty(addr) ? "福州市" : addr);

            // The selected id becomes the new area code; loadRecords and loadCount turn "350100"
            // into "3501".
            areaCode = selected.optString("id");
            lat = selected.optString("lat");
            lng = selected.optString("lng");

            addrDialog.cancel();

            //加载页面数据
            page = 0;
            loadRecords(page, areaCode);

            //加载区域内点个数，设置Marker的覆盖物
            loadCount(areaCode);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the list from page 0 only; the count marker is not reloaded.
        page = 0;
        loadRecords(page, areaCode);
    }

    @Override
    protected void onDestroy() {
        // The dialog exists only after the area picker has been opened at least once.
        if (addrDialog != null) {
            addrDialog.release();
        }
        super.onDestroy();
    }

    // 签到历史条目点击
    @Override
    public void onItemClick(AVObject obj) {
        Intent intent = new Intent(this, HistoryDetailActivity.class);
        intent.putExtra("DETAILDATA", obj);
        startActivity(intent);
    }


    //滚动到底部加载更多
    class BottomLoadListener extends EndlessScrollListener {
        @Override
        public void onLoadMore(View view) {
            // Loading is skipped once the footer says NO_MORE or while a query is running. A RETRY
            // footer left by a failure lets the same page be requested again.
            if (adapter.getFooterState() != HistoryAdapter.FOOTER_STATE_NO_MORE && !loading) {
                // The footer switches to LOADING first so its row shows progress while the query
                // runs.
                adapter.setFooterState(HistoryAdapter.FOOTER_STATE_LOADING);
                //加载更多
                loadRecords(page, areaCode);
            }
        }
    }
}
