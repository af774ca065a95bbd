/*
 * Robolectric tests of HistoryActivity. Records are saved as linked OriginalSignin and Poverty
 * AVObjects, a day is chosen through the date picker dialog, and the tests read the paged
 * RecyclerView, the adapter's footer state and the markers on the map fragment. Switching area
 * goes through a dialog whose list is filled from a LocalServer answer to the areas request. The
 * last test counts live Timer- threads to show that the picker's wheels start them and that
 * closing the dialog ends them.
 */
package net.synero.signin.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.avos.avoscloud.AVObject;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.widget.Calendar.DatePickerView;
import net.synero.support.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** One day's sign-ins of an area, paged, with the count marker and the no-data dialog. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private LocalServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void pickedDayListsTheAreasRecordsPagedWithTheirCount() throws Exception {
        // k runs from 10 to 40, giving 31 records one minute apart: 16 with even k in 350102 and
        // 15 with odd k in 350121.
        for (int k = 10; k < 41; k++) {
            save(k % 2 == 0 ? "350102" : "350121", "2012-08-21 08:" + k + ":00");
        }
        // This record in 350200 never appears in the list, which tops out at 31 rows.
        save("350200", "2012-08-21 09:00:00");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        pick(activity, "2012-08-21");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recContent);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        // The first page holds 30 records, plus one footer row.
        assertEquals(30 + 1, adapter.getItemCount());
        // One count marker; its latitude is the expected position for the shown records.
        assertCountMarkerAt(activity, 26.0525017);
        scrollToEnd(list);
        // One scroll to the end loads the 31st record.
        assertEquals(31 + 1, adapter.getItemCount());
        scrollToEnd(list);
        // The next scroll finds nothing more, so the footer switches to no-more.
        assertEquals(HistoryAdapter.FOOTER_STATE_NO_MORE, adapter.getFooterState());

        server = new LocalServer().answer("areas", "{\"data\":[{\"id\":\"350100\",\"name\":\"福州市\",\"lat\":26.05,\"lng\":119.3},"
                + "{\"id\":\"350121\",\"name\":\"闽侯县\",\"lat\":26.15,\"lng\":119.13}]}").start();
        activity.findViewById(R.id.tvArea).performClick();
        final RecyclerView areas = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recAddr);
        // The area list fills after the server answers off the main thread, so the test polls for
        // both rows.
        LocalServer.waitFor(() -> areas.getChildCount() == 2);
        // Picking the first area (350100, lat 26.05) reloads the list from its first page and
        // moves the count marker to that latitude.
        areas.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30 + 1, adapter.getItemCount());
        assertCountMarkerAt(activity, 26.05);
    }

    @Test
    public void dayWithoutRecordsShowsTheNoDataDialog() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        pick(activity, "2012-08-22");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, "暂无数据", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        views.clear();
        dialog.getWindow().getDecorView().findViewsWithText(views, "确定", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        views.get(0).performClick();
        // One second of looper time lets the dialog finish closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        // A day without records leaves no marker on the map.
        assertEquals(0, markers(activity).size());
    }

    /** The picker's wheels draw before they have data, and closing the picker ends their timer threads. */
    @Test
    public void pickerWheelsDrawEmptyAndEndTheirTimersWhenClosed() throws Exception {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        DatePickerView wheel = new DatePickerView(activity, null);
        // Measured, laid out and drawn before any data is set, so drawing must cope with an empty
        // wheel.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 300, 300);
        wheel.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        final long before = timerThreads();
        activity.findViewById(R.id.tvDate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opening the picker starts five new Timer- threads.
        assertEquals(before + 5, timerThreads());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polled because the threads end after the dismiss, not during it.
        LocalServer.waitFor(() -> timerThreads() <= before);
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number; only live ones count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    private static void pick(HistoryActivity activity, String day) {
        TextView date = (TextView) activity.findViewById(R.id.tvDate);
        // Setting the text first makes the picker open on that day, so confirming keeps it, which
        // the last assert checks.
        date.setText(day);
        date.performClick();
        ArrayList<View> confirm = new ArrayList<>();
        // The confirm button is found by its text, 确定.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day, date.getText().toString());
    }

    private static List<Marker> markers(HistoryActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMapScreenMarkers();
    }

    private static void assertCountMarkerAt(HistoryActivity activity, double latitude) {
        List<Marker> markers = markers(activity);
        assertEquals(1, markers.size());
        assertEquals(latitude, markers.get(0).getPosition().latitude, 1e-9);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the footer row triggers the next page load; three seconds of looper time
        // let the scroll and the load finish.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void save(String area, String time) {
        AVObject signin = new AVObject("OriginalSignin");
        signin.put("userName", "h" + area);
        signin.put("signinTime", DateUtils.parseDateDefault(time, null));
        signin.put("orgId", "jg2017049");
        signin.put("appId", "cp2017003");
        signin.put("areaCode", area);
        // Saved with no callback; the test does not wait for the save here.
        signin.saveInBackground(null);
        AVObject poverty = new AVObject("Poverty");
        // Poverty links back to the sign-in record and repeats its signinTime.
        poverty.put("signinRecord", signin);
        poverty.put("signinTime", signin.getDate("signinTime"));
        poverty.saveInBackground(null);
    }
}
