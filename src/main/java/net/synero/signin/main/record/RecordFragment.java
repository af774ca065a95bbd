/*
 * Shows one day's sign-in records as a paged list with a small map that can't be touched, centred
 * on the first located record. The date label drives every query. queryRecords builds a cloud
 * query for that day's OriginalSignin rows, restricted to the current user unless the user is
 * listed in superUsers, and fetches the matching Poverty objects 30 at a time. Page 0 replaces the
 * list and moves the map, while later pages append. pageIndex, loading and querySeq are shared by
 * refresh, the calendar and the scroll listener so that stale or overlapping results are dropped.
 */
package net.synero.signin.main.record;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.TextureSupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.jaydenxiao.guider.HighLightGuideView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseAMapFragment;
import net.synero.signin.main.history.HistoryDetailActivity;
import net.synero.signin.util.GuideStore;
import net.synero.signin.util.ParamStore;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.util2.PreferenceUtils;
import net.synero.signin.widget.Calendar.CalendarDialog;
import net.synero.signin.widget.decoration.DividerItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RecordFragment extends BaseAMapFragment implements SwipeRefreshLayout.OnRefreshListener,
        RecordAdapter.OnRecordClickListener {
    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    private TextView dateView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request. Refresh and date changes reset it to 0, and every successful load
     * advances it, even an empty one.
     */
    private int pageIndex = 0;
    /**
     * Comma-separated user names from the module configuration; stays empty when that can't be
     * read.
     */
    private String superUsers = "";
    /**
     * Stays true while a query is in flight, so the scroll listener doesn't start a second one.
     */
    private boolean loading;
    /**
     * Incremented for each query; only the callback holding the latest value applies its results.
     */
    private int querySeq = 0;
    private View rootView;
    private CalendarDialog calendarDialog;
    public View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvScatter:
                    Intent intent = new Intent(getActivity(), RecordMapActivity.class);
                    // Passes the records the adapter currently holds to the map screen, cast so
                    // they fit a Serializable extra.
                    intent.putExtra("RECORD_MARKER", (Serializable) adapter.getRecords());
                    startActivity(intent);
                    break;
                case R.id.tvDate:
                    // Opens the calendar on the date currently shown.
                    calendarDialog.show(RecordFragment.this.dateView.getText().toString());
                    break;
            }
        }
    };
    private TextView scatterView;

    private void queryRecords(final int pageIndex) {
        AVQuery<AVObject> starttimeQuery = new AVQuery<>("OriginalSignin");
        // The label holds a yyyy-MM-dd day, so appending the time gives that day's first second as
        // the inclusive lower bound.
        Date startTime = DateUtils.parseDateDefault(dateView.getText().toString().trim() + " 00:00:00", null);
        starttimeQuery.whereGreaterThanOrEqualTo("signinTime", startTime);

        AVQuery<AVObject> endtimeQuery = new AVQuery<>("OriginalSignin");
        // Adding 1000 ms to 23:59:59 gives the next midnight as an exclusive upper bound, so the
        // whole last second still counts.
        Date endTime = new Date(DateUtils.parseDateDefault(dateView.getText().toString().trim() + " 23:59:59", null).getTime() + 1000);
        endtimeQuery.whereLessThan("signinTime", endTime);

        List<AVQuery<AVObject>> queries = Arrays.asList(starttimeQuery, endtimeQuery);
        AVQuery<AVObject> dbQuery = AVQuery.and(queries);
        // Users not listed as super users (a comma-separated list of names) only see their own records
        String userName = PreferenceUtils.getPreference(getActivity(), "USERNAME", "").toString();
        // An empty superUsers splits into [""], which would contain an empty name. The isEmpty
        // test keeps that case filtered too.
        if (TextUtils.isEmpty(userName) || !Arrays.asList(superUsers.split(",")).contains(userName))
            dbQuery.whereEqualTo("userName", userName);
        dbQuery.whereEqualTo("orgId", "jg2017049");
        dbQuery.whereEqualTo("appId", "cp2017003");

        dbQuery.orderByDescending("signinTime");
        int queryCount = 30;
        dbQuery.limit(queryCount);
        // Page n skips 30 × n rows, so page 2 starts at row 60.
        dbQuery.skip(queryCount * pageIndex);

        AVQuery<AVObject> query = new AVQuery<>("Poverty");
        // Selects the Poverty objects whose signinRecord is among the day's paged sign-ins, and
        // include fetches those sign-ins along with them.
        query.whereMatchesQuery("signinRecord", dbQuery);
        query.include("signinRecord");
        query.orderByDescending("signinTime");

        loading = true;
        // Captured so the callback can tell whether a newer query has started since this one.
        final int seq = ++querySeq;
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A later query (refresh or new day) replaces this one; a detached fragment has no screen
                if (seq != querySeq || !isAdded()) return;
                refreshLayout.setRefreshing(false);
                if (e == null) {
                    // Uses this query's page parameter rather than the field, which a newer query
                    // may have reset.
                    onRecordsLoaded(list, pageIndex);
                } else {
                    e.printStackTrace();
                    showToast(getString(R.string.signin_common_error));
                    // footer state after a failed load
                    adapter.setFooterState(12);
                }
                // Skipped by stale callbacks, which return early; the newer query that replaced
                // them clears the flag instead.
                loading = false;
            }
        });
    }

    private void showLocation(final LatLng latLng) {
        // Clears earlier markers so only this location is shown.
        aMap.clear();
        MarkerOptions locationMarker = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.signin_locate_num)))
                .position(latLng);
        aMap.addMarker(locationMarker);
        animateToLatLng(latLng, 17.0F);
    }

    /**
     * 将地图移动到第一次定位点
     *
     * @param poverties 贫困户列表
     */
    private void moveToFirstLocation(List<AVObject> poverties) {
        // Takes the first record, in sorted order, that has both coordinates. Records missing
        // either are skipped, and the map stays put when none has both.
        for (int i = 0, len = poverties.size(); i < len; i++) {
            AVObject povertyItem = poverties.get(i);
            AVObject signinRecord = povertyItem.getAVObject("signinRecord");
            String latitudeStr = signinRecord.getString("latitude");
            String longitudeStr = signinRecord.getString("longitude");
            if (TextUtils.isEmpty(latitudeStr) ||
                    TextUtils.isEmpty(longitudeStr))
                continue;
            Double latitude = Double.valueOf(signinRecord.getString("latitude"));
            Double longitude = Double.valueOf(signinRecord.getString("longitude"));
            showLocation(new LatLng(latitude, longitude));
            break;
        }
    }

    private void onRecordsLoaded(List<AVObject> records, int pageIndex) {
        // Page 0 goes through showRecords, which clears the list, so refreshes and date changes
        // never append to old rows.
        if (pageIndex == 0)
            showRecords(records);
        else if (records != null && records.size() > 0) {
            // Each page is sorted on its own and then appended after the earlier pages.
            Collections.sort(records, new RecordTimeComparator());
            adapter.appendRecords(records);
            adapter.setFooterState(12);
        } else
            // footer state when there is nothing more to load
            adapter.setFooterState(11);
        // The page counts as used even when it was empty, so the next load asks for the following
        // page.
        this.pageIndex++;
    }

    private void loadSuperUsers() {
        try {
            String moduleConf = PreferenceUtils.getPreference(getActivity(), "MODULES_ALL", "").toString();
            JSONObject moduleObj = new JSONObject(moduleConf);
            JSONObject appextObj = moduleObj.optJSONObject("APPEXT");
            // Missing or malformed configuration throws before this line, so superUsers stays ""
            // and every user sees only their own records.
            superUsers = appextObj.optString("SuperUsers");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRecords(List<AVObject> records) {
        adapter.clearRecords();
        if (records != null && records.size() > 0) {
            Collections.sort(records, new RecordTimeComparator());
            moveToFirstLocation(records);
            adapter.appendRecords(records);
        } else {
            aMap.clear();
            // A day with no records clears the map and tells the user there is no data.
            showAlertDialog(getString(R.string.signin_nodata));
        }
    }

    private void initViews() {
        dateView = (TextView) rootView.findViewById(R.id.tvDate);
        dateView.setOnClickListener(viewClickListener);

        scatterView = (TextView) rootView.findViewById(R.id.tvScatter);
        scatterView.setOnClickListener(viewClickListener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL, R.drawable.signin_divider_recview2));

        adapter = new RecordAdapter(null);
        adapter.setOnRecordClickListener(this);
        // Pages after the first are requested by this listener once the user scrolls to the end.
        recyclerView.addOnScrollListener(new RecordLoadMoreListener());
        recyclerView.setAdapter(adapter);

        // The date-picker guide is shown only once, keyed by this fragment's class name.
        if (!GuideStore.isGuideShown(getActivity(), getClass().getName())) {
            HighLightGuideView.builder(getActivity())
                    .addHighLightGuidView(dateView, R.mipmap.signin_guide_4)
                    .setHighLightStyle(HighLightGuideView.VIEWSTYLE_OVAL)
                    .show();
            GuideStore.markGuideShown(getActivity(), getClass().getName());
        }

        initRefresh();
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        // Posted so the spinner and the first query start after layout. By then initCalendar has
        // filled the date label that queryRecords reads.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    private void setUpMap() {
        if (aMap == null) {
            TextureSupportMapFragment mapFragment = (TextureSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // The map is only looked up when none has been set yet.
            aMap = mapFragment.getMap();
        }
        initMap();
        // The map here only displays a location, so gestures are disabled once initMap has set up
        // uiSettings.
        uiSettings.setAllGesturesEnabled(false);
    }

    private void initCalendar() {
        // Every query reads its day from this label, so today also becomes the day the next
        // refresh loads.
        dateView.setText(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));

        //日历
        calendarDialog = new CalendarDialog(getActivity(), new CalendarDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(String time) {
                // The selected value carries a time part; only the date before the first space is
                // kept.
                dateView.setText(time.split(" ")[0]);
                pageIndex = 0;
                queryRecords(pageIndex);
            }
        }, "2010-01-01 00:00", "2100-01-01 00:00");
        // Only a date is picked, to match the yyyy-MM-dd label.
        calendarDialog.setTimeShown(false);

        calendarDialog.setLoopScroll(true);
    }

    @Override
    public void onRecordClick(AVObject record) {
        AVObject signinRecord = record.getAVObject("signinRecord");
        Intent intent = new Intent(getContext(), HistoryDetailActivity.class);
        // The whole Poverty object is passed to the detail screen under "DETAILDATA".
        intent.putExtra("DETAILDATA", record);
        getActivity().startActivity(intent);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.signin_fragment_record, container, false);
        // Registered for ParamStore events while the view exists and unregistered in
        // onDestroyView.
        ParamStore.register(this);

        // superUsers and the map are prepared before initViews posts the first refresh, which
        // reads both.
        loadSuperUsers();
        setUpMap();
        initViews();
        initCalendar();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ParamStore.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ParamStore store) {
        // Events with any other key are ignored.
        if (store.getKey().equals("MSG_UPDATE_RECORD")) {
            // Resets the date to today, builds a new calendar dialog, and starts a refresh with
            // the spinner showing.
            initCalendar();
            initRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Goes back to the first page; queryRecords increments querySeq, so any older callback is
        // discarded.
        pageIndex = 0;
        queryRecords(pageIndex);
    }

    class RecordLoadMoreListener extends EndlessScrollListener {
        @Override
        public void onLoadMore(View v) {
            // Stops when the last load found nothing more (state 11) or when a query is already
            // running.
            if (adapter.getFooterState() == 11
                    || RecordFragment.this.loading)
                return;
            // footer state while the next page is loading
            adapter.setFooterState(10);
            queryRecords(pageIndex);
        }
    }
}
