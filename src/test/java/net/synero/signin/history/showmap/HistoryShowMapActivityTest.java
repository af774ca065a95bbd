/*
 * Robolectric tests of HistoryShowMapActivity and ClusterManager. Records are saved as
 * OriginalSignin and Poverty pairs under an area code made unique with System.nanoTime, so each
 * run sees only its own records, and the activity is opened with AREACODE and TIME extras.
 * Clustering runs on separate threads and posts marker work, so settle repeatedly sleeps and idles
 * the main looper until the map shows the wanted marker count three rounds in a row. Each marker's
 * object is a MarkerCluster whose size is the number of items it holds.
 */
package net.synero.signin.history.showmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.avos.avoscloud.AVObject;

import net.synero.shzh.signin.R;
import net.synero.support.LocalServer;
import net.synero.signin.main.history.HistoryDetailActivity;
import net.synero.signin.util2.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The clustered history map and ClusterManager's grid rule. */
@RunWith(RobolectricTestRunner.class)
public class HistoryShowMapActivityTest {

    /** Every page is fetched and clustered in view; a marker tap lists its records; a record opens its detail. */
    @Test
    public void clustersAllPagesAndOpensTappedRecord() throws Exception {
        String area = "88" + System.nanoTime();
        Date time = DateUtils.parseDateDefault("2031-07-19 10:00:00", null);
        // 1001 records lie within 0.0001 degrees of each other and must all join one cluster of
        // 1001, which happens only if every page of results is fetched.
        for (int k = 0; k < 1001; k++) {
            save(area, time, 26.05 + k * 1e-7, 119.30, "near" + k);
        }
        // About 0.05 degrees of latitude and 0.1 of longitude from the rest, so it forms a cluster
        // of its own; its Poverty object is kept to check the detail intent.
        AVObject far = save(area, time, 26.10, 119.40, "far");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryShowMapActivity.class)
                .putExtra("AREACODE", area).putExtra("TIME", "2031-07-19");
        ActivityController<HistoryShowMapActivity> controller =
                Robolectric.buildActivity(HistoryShowMapActivity.class, intent).setup();
        HistoryShowMapActivity activity = controller.get();
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        AMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // Expected: two markers, one cluster of 1 and one of 1001.
        List<Marker> markers = settle(map, 2);
        assertEquals(Arrays.asList(1, 1001), sizes(markers));
        // Markers come in no fixed order, so the single-record one is picked by its size.
        Marker single = ((MarkerCluster) markers.get(0).getObject()).size() == 1 ? markers.get(0) : markers.get(1);
        Point p = map.getProjection().toScreenLocation(single.getPosition());
        long now = SystemClock.uptimeMillis();
        // A tap is sent as a down and an up at the marker's screen point, 50 ms apart.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // After the tap one marker remains on screen.
        assertEquals(1, settle(map, 1).size());

        // The records list is found inside the map fragment's view.
        RecyclerView list = (RecyclerView) mapView.findViewById(R.id.recRecords);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tvAidedMan)).getText().toString().contains("far"));
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the Poverty record as DETAILDATA; it is compared by objectId.
        assertEquals(far.getObjectId(), ((AVObject) detail.getParcelableExtra("DETAILDATA")).getObjectId());
        // Destroyed so the screen's cluster work ends with the test.
        controller.destroy();
    }

    /** Pages answered after the screen is gone draw nothing and start no cluster threads. */
    @Test
    public void answerAfterLeavingStartsNoClusters() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryShowMapActivity.class)
                .putExtra("AREACODE", "77" + System.nanoTime()).putExtra("TIME", "2031-07-19");
        ActivityController<HistoryShowMapActivity> controller =
                Robolectric.buildActivity(HistoryShowMapActivity.class, intent).setup();
        // onMapLoaded is called directly to start the page queries, and the screen is destroyed at
        // once so their answers arrive after it is gone.
        controller.get().onMapLoaded();
        controller.destroy();
        ShadowLooper.idleMainLooper();
        // Passes once no thread named calculateCluster is alive.
        LocalServer.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("calculateCluster") && t.isAlive()));
    }

    /** Points nearer than the grid share a cluster, farther ones get their own, off-screen ones none. */
    @Test
    public void gridDistanceDecidesClusters() throws Exception {
        // A fragment that is never attached still gives a map whose camera can be moved.
        AMap map = new SupportMapFragment().getMap();
        // The camera centres on the first point at zoom 15, so the three nearby points are on
        // screen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(26.05, 119.30), 15));
        List<ClusterItem> items = new ArrayList<>();
        // At zoom 15 a 70 px grid is about 300 m: +200 m joins, +400 m stays apart, 10 degrees off is off-screen.
        for (double lat : new double[]{26.05, 26.0518, 26.0536, 36.05}) {
            // Items with an empty title and no payload; only their positions matter to clustering.
            items.add(new SigninRecordItem(new LatLng(lat, 119.30), "", null));
        }
        // 70 is the grid size in screen pixels.
        ClusterManager manager = new ClusterManager(map, items, 70, RuntimeEnvironment.getApplication());
        // The first two points share a cluster of 2, the third stands alone at 1, and the
        // off-screen point gets no marker.
        assertEquals(Arrays.asList(1, 2), sizes(settle(map, 2)));
        manager.destroy();
    }

    private static AVObject save(String area, Date time, double lat, double lng, String aided) {
        AVObject signin = new AVObject("OriginalSignin");
        signin.put("signinTime", time);
        signin.put("latitude", String.valueOf(lat));
        signin.put("longitude", String.valueOf(lng));
        signin.put("fullName", "duty");
        signin.put("orgId", "jg2017049");
        signin.put("appId", "cp2017003");
        signin.put("areaCode", area);
        signin.saveInBackground(null);
        AVObject poverty = new AVObject("Poverty");
        poverty.put("aidedPersonName", aided);
        poverty.put("areaCode", area);
        poverty.put("signinRecord", AVObject.createWithoutData("OriginalSignin", signin.getObjectId()));
        poverty.put("signinTime", time);
        poverty.saveInBackground(null);
        return poverty;
    }

    /** Runs the map's threads and animations until it shows {@code count} markers three rounds in a row. */
    static List<Marker> settle(AMap map, int count) throws InterruptedException {
        // Counts consecutive rounds that showed count markers; any mismatch resets it to 0.
        int stable = 0;
        // At most 300 rounds, each a 20 ms sleep for the cluster threads plus one second of looper
        // time for the posted work.
        for (int k = 0; k < 300 && stable < 3; k++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            stable = map.getMapScreenMarkers().size() == count ? stable + 1 : 0;
        }
        // Fails if three matching rounds in a row never happened within the limit.
        assertEquals(3, stable);
        return map.getMapScreenMarkers();
    }

    private static List<Integer> sizes(List<Marker> markers) {
        List<Integer> sizes = new ArrayList<>();
        for (Marker marker : markers) {
            sizes.add(((MarkerCluster) marker.getObject()).size());
        }
        // Sorted so the comparison does not depend on marker order.
        Collections.sort(sizes);
        return sizes;
    }
}
