/*
 * Shows one day's sign-in records on the map as clusters. Once the map reports it has loaded,
 * records are fetched page by page in the background. When a page comes back empty, the camera is
 * fitted to the collected records and a ClusterManager is built from those that have coordinates.
 * A cluster click stores its marker, the cluster's info window lists its records, and clicking a
 * record opens the detail screen.
 */
package net.synero.signin.history.showmap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseAMapActivity;
import net.synero.signin.main.history.HistoryDetailActivity;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.util2.DisplayUtil;
import net.synero.signin.widget.decoration.DividerItemDecoration;
import net.synero.signin.widget.dialog.LoadingDialog;

/**
 * 历史记录地图查看界面
 */
public class HistoryShowMapActivity extends BaseAMapActivity implements
        AMap.OnMapLoadedListener, RecordBubbleAdapter.OnRecordClickListener, OnClusterClickListener,
        ClusterSelectionListener
{

    /**
     * Created only after all pages have arrived; it is null until then, which onDestroy allows
     * for.
     */
    private ClusterManager clusterManager;

    private Map<Integer, Drawable> drawableCache = new HashMap<>(); // 图标资源缓存

    /**
     * Number of pages already fetched; each request skips pageIndex × 1000 sign-in rows.
     */
    private int pageIndex = 0;
    /**
     * Records of all pages fetched so far, in arrival order.
     */
    private List<AVObject> records = new ArrayList<>();
    private LoadingDialog loadingDialog = null;
    /** Set in onDestroy, so a page answered afterwards draws nothing. */
    private boolean destroyed = false;

    @Override
    public void initView()
    {
        setContentView(R.layout.signin_activity_showmap);
        initMap();
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
    }

    @Override
    public void initListener()
    {
    }


    /**
     * 初始化地图
     */
    protected void initMap()
    {
        // Looks the map up from the layout fragment only if none is set yet, before the base setup
        // runs.
        if (aMap == null)
        {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        // After the base setup, the map-loaded callback is registered, and loading starts only
        // from it, because the cluster manager reads the map's scale and visible bounds.
        super.initMap();

        // 地图加载完成监听
        aMap.setOnMapLoadedListener(this);
    }

    /**
     * Builds one SigninRecordItem per record whose nested signinRecord has both coordinates as
     * non-empty strings; a non-numeric string makes parseDouble throw.
     */
    private void showClusters(List<AVObject> recordList)
    {
        List<ClusterItem> datas = new ArrayList<>();
        int size = recordList.size();
        for (int i = 0; i < size; i++)
        {
            AVObject record = recordList.get(i);
            AVObject signinRecord = record.getAVObject("signinRecord");
            String latString = signinRecord.getString("latitude");
            String lonString = signinRecord.getString("longitude");
            if (!TextUtils.isEmpty(latString) && !TextUtils.isEmpty(lonString))
            {
                double lat = Double.parseDouble(latString);
                double lon = Double.parseDouble(lonString);
                // Adds a random offset below 0.00002 degrees on each axis, about two metres, so
                // records at the same spot get distinct positions.
                lat += Math.random() / 50000;
                lon += Math.random() / 50000;
                LatLng position = new LatLng(lat, lon);
                ClusterItem item = new SigninRecordItem(position, "test" + i, record);
                datas.add(item);
            }
        }
        // The 70 dp grid becomes pixels here, and the manager turns it into metres from the map's
        // current scale.
        clusterManager = new ClusterManager(aMap, datas,
                (int) DisplayUtil.dpToPx(getResources(), 70.0f), getApplicationContext());
        clusterManager.setSelectionListener(this);
        clusterManager.setClusterListener(this);
    }

    /**
     * 移动至所有记录内
     */
    private void zoomToRecords(List<AVObject> recordList)
    {
        // With fewer than two records, the camera goes instead to the LTTD and LGTD extras passed
        // through convertFromGps, and nothing happens if either extra is empty.
        if (recordList.size() < 2)
        {
            Intent intent = getIntent();
            String lttd = intent.getStringExtra("LTTD");
            String lgtd = intent.getStringExtra("LGTD");
            if (!TextUtils.isEmpty(lgtd) && !TextUtils.isEmpty(lttd)) // 双重验证
            {
                double latitude = Double.parseDouble(lttd);
                double longitude = Double.parseDouble(lgtd);
                LatLng latLng = new LatLng(latitude, longitude);
                moveToLatLng(convertFromGps(latLng));
            }
            return;
        }

        // 构建包含所有记录的边界
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean located = false;

        for (AVObject record : recordList)
        {
            AVObject signinRecord = record.getAVObject("signinRecord");
            String latString = signinRecord.getString("latitude");
            String lonString = signinRecord.getString("longitude");
            if (!TextUtils.isEmpty(latString) && !TextUtils.isEmpty(lonString))
            {
                double lat = Double.parseDouble(latString);
                double lon = Double.parseDouble(lonString);
                lat += Math.random() / 50000;
                lon += Math.random() / 50000;
                LatLng position = new LatLng(lat, lon);
                builder.include(position);
                located = true;
            }
        }
        // Without a record that has both coordinates there are no bounds to fit.
        if (!located)
        {
            return;
        }
        LatLngBounds bounds = builder.build();

        // Fits all included points with 20 pixels of padding.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
    }

    /**
     * Fetches one page and calls itself again from the callback until a page is empty, so every
     * page loads in turn before anything is drawn.
     */
    private void queryRecords()
    {
        loadingDialog.show();
        Intent intent = getIntent();
        String areaCode = intent.getStringExtra("AREACODE");
        String areaString;
        // The AREACODE extra must be present, since equals is called on it; one code is cut to a
        // shorter string, and the area filter below matches by prefix.
        if (areaCode.equals("350100"))
        {
            areaString = "3501";
        }
        else
        {
            areaString = areaCode;
        }

        AVQuery<AVObject> startTimeQuery = new AVQuery<>("OriginalSignin");
        // The day window runs from TIME 00:00:00 inclusive to the next day's 00:00:00 exclusive.
        startTimeQuery.whereGreaterThanOrEqualTo("signinTime",
                DateUtils.parseDateDefault(intent.getStringExtra("TIME") + " 00:00:00", null));
        AVQuery<AVObject> endTimeQuery = new AVQuery<>("OriginalSignin");
        endTimeQuery.whereLessThan("signinTime", new Date(
                DateUtils.parseDateDefault(intent.getStringExtra("TIME") + " 23:59:59", null).getTime() + 1000));
        List<AVQuery<AVObject>> subs = Arrays.asList(startTimeQuery, endTimeQuery);
        AVQuery<AVObject> query = AVQuery.and(subs);
        // Fixed organisation and app ids narrow the sign-ins, which come newest first, 1000 per
        // page.
        query.whereEqualTo("orgId", "jg2017049");
        query.whereEqualTo("appId", "cp2017003");
        query.whereStartsWith("areaCode", areaString);
        query.orderByDescending("signinTime");
        query.limit(1000);
        query.skip(pageIndex * 1000);

        // Fetches the Poverty rows whose signinRecord matches the page query, with that record
        // included so its coordinates and fields can be read without another request.
        AVQuery<AVObject> povertyQuery = new AVQuery<>("Poverty");
        povertyQuery.whereMatchesQuery("signinRecord", query);
        povertyQuery.include("signinRecord");
        povertyQuery.orderByDescending("signinTime");
        povertyQuery.limit(1000);
        povertyQuery.findInBackground(new FindCallback<AVObject>()
        {
            @Override
            public void done(List<AVObject> list, AVException e)
            {
                if (destroyed)
                {
                    return;
                }
                if (e == null)
                {
                    // An empty or null page ends paging: the dialog closes, then the camera moves
                    // and clusters are built from every record gathered.
                    if (list == null || list.size() <= 0)
                    {
                        loadingDialog.cancel();
                        zoomToRecords(records);
                        showClusters(records);
                    }
                    else
                    {
                        // A non-empty page is appended and the next page is requested while the
                        // dialog stays up.
                        records.addAll(list);
                        pageIndex++;
                        queryRecords();
                    }
                }
                else
                {
                    // On an error, paging stops and the records fetched so far are not drawn.
                    loadingDialog.cancel();
                    e.printStackTrace();
                    showToast(getString(R.string.signin_common_error));
                }
            }
        });
    }

    @Override
    public void onMapLoaded()
    {
        queryRecords();
    }

    @Override
    public void onClusterClick(Marker marker, List<ClusterItem> items)
    {
        selectedMarker = marker;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // Expects a marker drawn by the cluster manager, which carries its cluster.
        MarkerCluster markerCluster = (MarkerCluster) marker.getObject();
        View bubbleView = LayoutInflater.from(this).inflate(R.layout.signin_bubble, null, false);
        RecyclerView recRecords = (RecyclerView) bubbleView.findViewById(R.id.recRecords);
        recRecords.setLayoutManager(new LinearLayoutManager(this));
        recRecords.setHasFixedSize(true);
        recRecords.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, R.drawable.signin_divider_recview_white));
        RecordBubbleAdapter adapter = new RecordBubbleAdapter(markerCluster.getItems());
        adapter.setListener(this);
        recRecords.setAdapter(adapter);
        // Three or more records fix the list at 280 by 160 dp; one or two records keep the
        // layout's own size.
        if (markerCluster.getItems().size() > 2)
        {
            recRecords.setLayoutParams(new LinearLayout.LayoutParams(
                    DisplayUtil.dpToPx(this, 280.0F), DisplayUtil.dpToPx(this, 160.0F)));
        }
        return bubbleView;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        return null;
    }

    @Override
    public void onRecordClick(AVObject record)
    {
        Intent intent = new Intent(this, HistoryDetailActivity.class);
        intent.putExtra("DETAILDATA", record);
        startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        // Raised first, so a page answered during teardown is ignored.
        destroyed = true;
        if (clusterManager != null)
        {
            clusterManager.destroy();
        }
        if (loadingDialog != null)
        {
            loadingDialog.release();
        }
        super.onDestroy();
    }
}
