/*
 * Groups map items into clusters and keeps one marker per cluster on an AMap, redoing the grouping
 * whenever the camera stops moving. Camera and click callbacks arrive from the map, and a
 * recalculation request goes to the calculation thread. That thread scans the items inside the
 * current visible bounds and hands a copy of the result to the marker thread, which fades the old
 * markers out and adds new ones. The cancelled flag, the cluster list and the marker list are
 * shared between these threads. The constructor starts both threads and the first calculation, and
 * destroy stops them and frees the cached icons.
 */
package net.synero.signin.history.showmap;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.signin.R;

/**
 * 地图聚合物管理类
 * <p>
 * 使用方法：
 * <pre>
 *     {@code
 * // 加入数据列表
 * List<ClusterItem> clusterItems;
 * // 自定义数据类实现ClusterItem接口
 * class XItem implements ClusterItem
 * // 聚合物半径--聚合阈值
 * int gridSize = DisplayUtil.dpToPx(mContext.getResources(), 60);
 * clusterManager = new ClusterManager(mMap, clusterItems, gridSize, getApplicationContext());
 * }
 * </pre>
 */
public class ClusterManager implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener
{

    /**
     * Every item that can be clustered; the list passed to the constructor is kept as given, and
     * the calculation thread appends to it when a single item arrives.
     */
    private List<ClusterItem> items;
    /**
     * Working clusters of the latest calculation, rebuilt from empty each time; the marker thread
     * draws a copy of it, not this list.
     */
    private List<MarkerCluster> clusters;
    private ClusterSelectionListener selectionListener;
    private OnClusterClickListener clusterListener;
    private Handler calculateHandler;
    private Handler markerHandler;
    private HandlerThread markerThread = new HandlerThread("addMarker");
    private HandlerThread calculateThread = new HandlerThread("calculateCluster");
    /**
     * Raised by each recalculation request and by destroy; a running calculation checks it once
     * per item and stops, and the next calculation lowers it again at its start.
     */
    private boolean cancelled = false; // 标识聚合点计算任务是否被取消
    private Context context;
    private AMap map;

    private float lastZoom = 0; // 上次缩放等级
    /**
     * Keeps the very first camera stop from hiding an info window.
     */
    private boolean firstCameraChange = true;
    private Marker selectedMarker;
    /**
     * Set by a marker click so that the camera move which centres the clicked marker does not
     * close its info window.
     */
    boolean skipNextChange;

    private int gridSize; // Marker聚合时间隔的像素值
    private float scalePerPixel; // 地图缩放等级下单位像素点代表的距离（米为单位）
    /**
     * Product of scalePerPixel and gridSize, refreshed on each camera stop; for example, 0.5 m per
     * pixel and 210 px give 105 m.
     */
    private double clusterDistance; // 聚合团内最大距离

    /**
     * Markers currently shown; drawClusters empties it before fading those markers out, and
     * drawCluster adds each new marker.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * One fade-in animation shared by every new marker.
     */
    private AlphaAnimation fadeIn = new AlphaAnimation(0, 1);

    /**
     * Icons keyed by cluster size, at most 80 of them since each entry counts as one. When an icon
     * leaves the cache by eviction, replacement or evictAll, its bitmap is recycled, and any
     * exception there is only printed.
     */
    private LruCache<Integer, BitmapDescriptor> iconCache = new LruCache<Integer, BitmapDescriptor>(80)
    {
        @Override
        protected void entryRemoved(boolean evicted, Integer key, BitmapDescriptor oldValue,
                                    BitmapDescriptor newValue)
        {
            try
            {
                oldValue.getBitmap().recycle();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes over the map's camera-change and marker-click callbacks and derives the first radius
     * from the map's current scale. The threads are started before the first recalculation because
     * requestRecalculate posts to a handler they create.
     */
    public ClusterManager(AMap aMap, List<ClusterItem> items, int gridSize,
                          Context context)
    {
        if (items != null)
        {
            this.items = items;
        }
        else
        {
            this.items = new ArrayList<>();
        }
        this.context = context;
        clusters = new ArrayList<>();
        map = aMap;
        this.gridSize = gridSize;
        this.scalePerPixel = map.getScalePerPixel();
        this.clusterDistance = scalePerPixel * this.gridSize;
        map.setOnCameraChangeListener(this);
        map.setOnMarkerClickListener(this);
        startThreads();
        requestRecalculate();
    }

    /**
     * Returns the cached icon for this count or builds one. A count above 1 inflates the marker
     * layout with the number in it, while a count of 1 or less renders a bare styled text view
     * with no text on the counter background.
     */
    private BitmapDescriptor createIcon(int size)
    {
        BitmapDescriptor bitmap = iconCache.get(size);
        if (bitmap != null)
        {
            return bitmap;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.signin_marker_bg, null, false);
        TextView tvNum = ((TextView) view.findViewById(R.id.tvNum));
        if (size > 1)
        {
            tvNum.setText(String.valueOf(size));
            bitmap = BitmapDescriptorFactory.fromView(view);
        }
        else
        {
            tvNum = new TextView(context);
            tvNum.setGravity(Gravity.CENTER);
            tvNum.setTextColor(Color.WHITE);
            tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvNum.setBackgroundResource(R.mipmap.signin_locate_num);
            bitmap = BitmapDescriptorFactory.fromView(tvNum);
        }
        iconCache.put(size, bitmap);
        return bitmap;
    }

    /**
     * 找到距离在聚合半径内的第一个聚合点
     */
    private MarkerCluster findNearestCluster(LatLng position, List<MarkerCluster> clusters)
    {
        // Returns the first cluster in creation order whose centre is strictly closer than
        // clusterDistance, not the closest one. With a 105 m radius, an item 80 m from the first
        // cluster joins it even if a later cluster is only 10 m away.
        for (MarkerCluster cluster : clusters)
        {
            // 计算两经纬度点的距离（米为单位）
            float distance = AMapUtils.calculateLineDistance(position, cluster.getPosition());
            if (distance < clusterDistance)
            {
                // 找到距离小于聚合点半径的点
                return cluster;
            }
        }

        return null;
    }

    /**
     * 添加聚合物
     *
     * @param item 封装的聚合物元素信息
     */
    private void addItem(ClusterItem item)
    {
        // Places one item without a full recalculation; items outside the visible bounds are
        // skipped until the next full pass.
        LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng position = item.getPosition();
        if (latLngBounds.contains(position))
        {
            MarkerCluster cluster = findNearestCluster(position, clusters);
            if (cluster != null)
            {
                cluster.addItem(item);
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = cluster;
                // Drops any refresh still queued, so several additions within 5 ms end in a single
                // icon refresh.
                markerHandler.removeMessages(2);
                markerHandler.sendMessageDelayed(msg, 5);
            }
            else
            {
                cluster = new MarkerCluster(position);
                clusters.add(cluster);
                cluster.addItem(item);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = cluster;
                // A new cluster is drawn at once. Because this message goes on the same queue
                // without delay, it runs before any later refresh that needs the cluster's marker.
                markerHandler.sendMessage(msg);
            }
        }
    }

    private void startThreads()
    {
        // Both threads must be running before getLooper, which waits until each looper is ready.
        markerThread.start();
        calculateThread.start();

        markerHandler = new MarkerHandler(markerThread.getLooper());
        calculateHandler = new CalculateHandler(calculateThread.getLooper());
    }

    /**
     * 重新绘制聚合物图标
     */
    private void refreshIcon(MarkerCluster cluster)
    {
        // Needs the marker that drawCluster stored on the cluster.
        cluster.getMarker().setIcon(createIcon(cluster.size()));
    }

    /**
     * 计算聚合点
     */
    private void calculateClusters()
    {
        // Lowered at the start, so only a request that arrives during this pass stops it.
        cancelled = false;
        // Greedy pass: each visible item joins the first cluster in range or starts a new cluster
        // at its own position, and a cluster's centre never moves away from its first item.
        clusters.clear();
        LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
        for (ClusterItem item : items)
        {
            if (cancelled)
            {
                return;
            }
            LatLng position = item.getPosition();
            if (latLngBounds.contains(position))
            {
                MarkerCluster cluster = findNearestCluster(position, clusters);
                if (cluster != null)
                {
                    cluster.addItem(item);
                    continue;
                }
                cluster = new MarkerCluster(position);
                clusters.add(cluster);
                cluster.addItem(item);
            }
        }

        // A copy is sent so the marker thread draws a fixed list while the next calculation clears
        // and refills clusters.
        List<MarkerCluster> tmp = new ArrayList<>();
        tmp.addAll(clusters);

        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = tmp;
        // A pass cancelled after its loop sends nothing and leaves the drawing to the newer
        // request.
        if (!cancelled)
        {
            markerHandler.sendMessage(msg);
        }
    }

    /**
     * 绘制聚合点
     */
    private void drawClusters(List<MarkerCluster> clusters)
    {
        // 移除原有图层
        List<Marker> removeList = new ArrayList<>();
        // The old markers move to their own list, so new markers can be added to markers while the
        // old ones fade out.
        removeList.addAll(markers);
        markers.clear();
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0);
        // One listener serves all fading markers: whichever animation ends first removes every old
        // marker and empties the list, so later callbacks find nothing left.
        RemoveMarkersListener listener = new RemoveMarkersListener(removeList);
        for (Marker marker : removeList)
        {
            marker.setAnimation(fadeOut);
            marker.setAnimationListener(listener);
            marker.startAnimation();
        }
        // 新建图层
        for (MarkerCluster cluster : clusters)
        {
            drawCluster(cluster);
        }
    }

    /**
     * 绘制单个标记
     */
    private void drawCluster(MarkerCluster cluster)
    {
        LatLng position = cluster.getPosition();
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f).title("-").icon(createIcon(cluster.size())).position(position);
        Marker marker = map.addMarker(options);
        marker.setAnimation(fadeIn);
        // Stores the cluster on the marker, which is how clicks and info windows get back to its
        // items.
        marker.setObject(cluster);
        marker.startAnimation();
        cluster.setMarker(marker);
        markers.add(marker);
    }

    private void requestRecalculate()
    {
        // Stops a calculation in progress at its next item; removing queued requests first keeps
        // at most one request waiting.
        cancelled = true;
        calculateHandler.removeMessages(0);
        calculateHandler.sendEmptyMessage(0);
    }

    /**
     * Stops work in order: cancel the running pass, drop queued messages, quit both threads, then
     * remove the markers and empty the icon cache, whose removal hook recycles each bitmap.
     */
    public void destroy()
    {
        cancelled = true;
        calculateHandler.removeCallbacksAndMessages(null);
        markerHandler.removeCallbacksAndMessages(null);
        calculateThread.quit();
        markerThread.quit();

        for (Marker marker : markers)
        {
            marker.remove();
        }
        markers.clear();
        iconCache.evictAll();
    }

    public void setClusterListener(OnClusterClickListener listener)
    {
        this.clusterListener = listener;
    }

    public void setSelectionListener(ClusterSelectionListener listener)
    {
        this.selectionListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {

    }


    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition)
    {
        // Recomputes the cluster radius for the new zoom before requesting a new grouping.
        this.scalePerPixel = map.getScalePerPixel();
        this.clusterDistance = scalePerPixel * gridSize;
        requestRecalculate();
        // 如果当前的缩放等级和上次记录的等级不一致即执行比例变换，同时取消标记窗口
        if (cameraPosition.zoom != lastZoom || !skipNextChange)
        {
            lastZoom = cameraPosition.zoom;
            if (selectedMarker != null && !firstCameraChange)
            {
                selectedMarker.hideInfoWindow();
            }
            firstCameraChange = false;
        }
        else
        {
            skipNextChange = false;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Marks the coming centring move so onCameraChangeFinish leaves the info window open.
        skipNextChange = true;
        selectedMarker = marker;
        // Without a click listener the click is consumed and nothing else happens.
        if (clusterListener == null)
        {
            return true;
        }
        MarkerCluster cluster = ((MarkerCluster) marker.getObject());
        if (cluster != null)
        {
            clusterListener.onClusterClick(marker, cluster.getItems());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
            map.moveCamera(cameraUpdate);
            marker.showInfoWindow();
            return true;
        }
        // A marker with no cluster attached returns false, which leaves the click to the map's
        // default handling.
        return false;
    }

    /**
     * 计算聚合物中心线程Handler
     */
    class CalculateHandler extends Handler
    {
        CalculateHandler(Looper looper)
        {
            super(looper);
        }

        /**
         * Runs on the calculation thread: code 0 recomputes all clusters, and code 1 appends one
         * item to the full list and places it incrementally.
         */
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    calculateClusters();
                    break;
                case 1:
                    ClusterItem item = (ClusterItem) msg.obj;
                    items.add(item);
                    Log.i("jane.doe", "calculate single cluster");
                    addItem(item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绘制聚合物线程Handler
     */
    class MarkerHandler extends Handler
    {
        MarkerHandler(Looper looper)
        {
            super(looper);
        }

        /**
         * Runs on the marker thread: code 0 replaces all markers from a new cluster list, 1 draws
         * one new cluster, and 2 redraws one cluster's icon.
         */
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    List<MarkerCluster> clusterList = (List<MarkerCluster>) msg.obj;
                    drawClusters(clusterList);
                    break;
                case 1:
                    MarkerCluster cluster = (MarkerCluster) msg.obj;
                    drawCluster(cluster);
                    break;
                case 2:
                    MarkerCluster updateCluster = (MarkerCluster) msg.obj;
                    refreshIcon(updateCluster);
                    break;
                default:
                    break;
            }
        }
    }

    class RemoveMarkersListener implements Animation.AnimationListener
    {
        private List<Marker> markers;

        RemoveMarkersListener(List<Marker> list)
        {
            this.markers = list;
        }

        @Override
        public void onAnimationStart()
        {

        }

        /**
         * Removes the whole batch of old markers handed to this listener.
         */
        @Override
        public void onAnimationEnd()
        {
            for (Marker marker : markers)
            {
                marker.remove();
            }
            markers.clear();
        }
    }
}
