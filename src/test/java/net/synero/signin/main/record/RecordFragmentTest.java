/*
 * Exercises the records tab of SigninActivity against the cloud store. The tests seed
 * OriginalSignin and Poverty records through save() and then read what RecordAdapter and the map
 * actually show. They cover the scatter map, 30-per-page scroll loading ending in a no-more
 * footer, the date picker, super users listed in the MODULES_ALL preference, and a refresh whose
 * answer arrives after the activity is destroyed. User names carry System.nanoTime() so each test
 * sees only its own records, or those it saves for other users on purpose.
 */
package net.synero.signin.main.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.avos.avoscloud.AVObject;

import net.synero.shzh.signin.R;
import net.synero.signin.main.SigninActivity;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.util2.PreferenceUtils;
import net.synero.signin.widget.Calendar.CalendarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The records tab: paging, date picker, super users, scatter map and the no-data dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    /** Scatter opens RecordMapActivity with the loaded records: one marker per record with coordinates. */
    @Test
    public void scatterPutsOneMarkerPerLocatedRecord() {
        String user = "u" + System.nanoTime();
        // The fourth record has empty coordinates and is expected to get no marker, so the
        // expected set is built only from the first three.
        String[][] coords = {{"26.050", "119.300"}, {"26.054", "119.306"}, {"26.058", "119.302"}, {"", ""}};
        for (String[] c : coords) {
            save(user, c[0], c[1], new Date());
        }
        SigninActivity activity = openRecordsTab(user);
        activity.findViewById(R.id.tvScatter).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordMapActivity.class.getName(), intent.getComponent().getClassName());

        RecordMapActivity map = Robolectric.buildActivity(RecordMapActivity.class, intent).setup().get();
        // Idling lets the map activity add its markers before they are read.
        ShadowLooper.idleMainLooper();
        Set<String> shown = new HashSet<>();
        for (Marker m : ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap().getMapScreenMarkers()) {
            // Each marker is keyed by latitude, longitude and the owner's user name taken from the
            // Poverty object's linked signinRecord.
            shown.add(m.getPosition().latitude + "," + m.getPosition().longitude + "," + ((AVObject) m.getObject())
                    .getAVObject("signinRecord").getString("userName"));
        }
        Set<String> expected = new HashSet<>();
        for (int k = 0; k < 3; k++) {
            // Double.valueOf("26.050") gives 26.05, which matches how the marker's double latitude
            // is rendered in the key above.
            expected.add(Double.valueOf(coords[k][0]) + "," + Double.valueOf(coords[k][1]) + "," + user);
        }
        assertEquals(expected, shown);
    }

    /** Only the user's own records, newest first, 30 a page; scrolling to the end appends the rest, then an empty page shows no-more. */
    @Test
    public void scrollPagesOwnRecordsNewestFirst() {
        String user = "p" + System.nanoTime();
        String today = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        List<String> expected = new ArrayList<>();
        // k runs from 0 to 30, giving 31 records from 08:00 to 08:30. Inserting each at index 0
        // makes expected newest first.
        for (int k = 0; k <= 30; k++) {
            save(user, "", "", at(today, String.format("08:%02d", k)));
            expected.add(0, user + " 08:" + String.format("%02d", k));
        }
        // Another user's 09:00 record is the newest of all, but it must not appear for an ordinary
        // user.
        save("q" + System.nanoTime(), "", "", at(today, "09:00"));
        // The super-user list names user + "x", not user itself, so a name that merely starts a
        // listed entry must not count as a super user.
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "MODULES_ALL",
                "{\"APPEXT\":{\"SuperUsers\":\"admin," + user + "x\"}}");
        RecyclerView list = (RecyclerView) recordFragment(openRecordsTab(user)).getView().findViewById(R.id.recContent);
        RecordAdapter adapter = (RecordAdapter) list.getAdapter();
        // The first page holds 30 records, 08:30 down to 08:01.
        assertEquals(expected.subList(0, 30), describe(adapter.getRecords()));
        scrollToEnd(list);
        assertEquals(expected, describe(adapter.getRecords()));
        // The second scroll loads an empty page, so the count stays at 31 and the footer at
        // position 31, just after the last record, shows the no-more text.
        scrollToEnd(list);
        assertEquals(31, adapter.getRecords().size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.signin_record_nomore),
                ((RecordAdapter.LoadingViewHolder) list.findViewHolderForAdapterPosition(31)).tipsText.getText().toString());
    }

    /** The picker's confirm sets the date label and loads that day; a listed super user sees everyone's records. */
    @Test
    public void pickedDayShowsEveryoneToSuperUser() {
        String boss = "boss" + System.nanoTime();
        String other = "w" + System.nanoTime();
        save(other, "", "", at("2014-03-11", "10:00"));
        save(boss, "", "", at("2014-03-11", "11:00"));
        save(other, "", "", at("2014-03-12", "09:00"));
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "MODULES_ALL",
                "{\"APPEXT\":{\"SuperUsers\":\"admin," + boss + "\"}}");
        Fragment fragment = recordFragment(openRecordsTab(boss));
        ((CalendarDialog) ReflectionHelpers.getField(fragment, "calendarDialog")).show("2014-03-11");
        List<TextView> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        for (TextView t : texts) {
            // Every TextView labelled 确定 in the dialog is clicked; this is what confirms the
            // picked day.
            if (t.getText().toString().equals("确定")) {
                t.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals("2014-03-11", ((TextView) fragment.getView().findViewById(R.id.tvDate)).getText().toString());
        RecordAdapter adapter = (RecordAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recContent)).getAdapter();
        // The super user also sees the other user's 10:00 record on the picked day, newest first,
        // while that user's 2014-03-12 record is left out.
        assertEquals(Arrays.asList(boss + " 11:00", other + " 10:00"), describe(adapter.getRecords()));
    }

    /** An answer that comes after the screen is gone is dropped. */
    @Test
    public void answerAfterLeavingIsDropped() {
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "USERNAME", "gone" + System.nanoTime());
        ActivityController<SigninActivity> controller = Robolectric.buildActivity(SigninActivity.class).setup();
        controller.get().findViewById(R.id.rb_record).performClick();
        ShadowLooper.idleMainLooper();
        ((RecordFragment) recordFragment(controller.get())).onRefresh();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    private static Fragment recordFragment(SigninActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordFragment) {
                return f;
            }
        }
        // Thrown when the records tab has not been added to the fragment manager yet.
        throw new AssertionError("no RecordFragment");
    }

    /**
     * Smooth scrolling is animated, so the looper is advanced five seconds to finish the scroll
     * and trigger the next page, then idled for anything posted by that load.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    private static Date at(String day, String time) {
        return DateUtils.parseDateDefault(day + " " + time + ":00", null);
    }

    private static List<String> describe(List<AVObject> records) {
        List<String> out = new ArrayList<>();
        for (AVObject r : records) {
            AVObject s = r.getAVObject("signinRecord");
            out.add(s.getString("userName") + " " + DateUtils.formatDate(s.getDate("signinTime"), "HH:mm"));
        }
        return out;
    }

    private static SigninActivity openRecordsTab(String user) {
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "USERNAME", user);
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        activity.findViewById(R.id.rb_record).performClick();
        ShadowLooper.idleMainLooper();
        // The second idle runs work that was queued while the first idle ran, so the initial load
        // has finished by the time the activity is returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The Poverty row refers to the OriginalSignin by id through createWithoutData, which needs
     * signin to have an object id once saveInBackground has been called. signinTime is stored on
     * both records.
     */
    private static void save(String user, String lat, String lng, Date time) {
        AVObject signin = new AVObject("OriginalSignin");
        signin.put("userName", user);
        signin.put("signinTime", time);
        signin.put("latitude", lat);
        signin.put("longitude", lng);
        signin.put("orgId", "jg2017049");
        signin.put("appId", "cp2017003");
        signin.saveInBackground(null);
        AVObject poverty = new AVObject("Poverty");
        poverty.put("signinRecord", AVObject.createWithoutData("OriginalSignin", signin.getObjectId()));
        poverty.put("signinTime", time);
        poverty.saveInBackground(null);
    }

    /**
     * Collects every TextView in the tree depth first; a TextView's children are not searched.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                collect(((ViewGroup) view).getChildAt(k), out);
            }
        }
    }
}
