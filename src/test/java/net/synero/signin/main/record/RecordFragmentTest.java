package net.synero.signin.main.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.avos.avoscloud.AVObject;

import net.synero.shzh.signin.R;
import net.synero.signin.main.SigninActivity;
import net.synero.signin.util2.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** J19 scatter map and the records tab's one-button no-data dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    /** Scatter opens RecordMapActivity with the loaded records: one marker per record with coordinates. */
    @Test
    public void scatterPutsOneMarkerPerLocatedRecord() {
        String user = "u" + System.nanoTime();
        String[][] coords = {{"26.050", "119.300"}, {"26.054", "119.306"}, {"26.058", "119.302"}, {"", ""}};
        for (String[] c : coords) {
            save(user, c[0], c[1]);
        }
        SigninActivity activity = openRecordsTab(user);
        activity.findViewById(R.id.tvScatter).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordMapActivity.class.getName(), intent.getComponent().getClassName());

        RecordMapActivity map = Robolectric.buildActivity(RecordMapActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Set<String> shown = new HashSet<>();
        for (Marker m : ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap().getMapScreenMarkers()) {
            shown.add(m.getPosition().latitude + "," + m.getPosition().longitude + "," + ((AVObject) m.getObject())
                    .getAVObject("signinRecord").getString("userName"));
        }
        Set<String> expected = new HashSet<>();
        for (int k = 0; k < 3; k++) {
            expected.add(Double.valueOf(coords[k][0]) + "," + Double.valueOf(coords[k][1]) + "," + user);
        }
        assertEquals(expected, shown);
    }

    /** No records for the day: BaseFragment.showAlertDialog shows the message with one OK that closes it. */
    @Test
    public void noRecordsShowsOneButtonDialog() {
        openRecordsTab("nobody" + System.nanoTime());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<TextView> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        List<TextView> buttons = new ArrayList<>();
        boolean message = false;
        for (TextView t : texts) {
            message |= t.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.signin_nodata));
            if (t.isClickable()) {
                buttons.add(t);
            }
        }
        assertTrue(message);
        assertEquals(1, buttons.size());
        assertEquals("确定", buttons.get(0).getText().toString());
        buttons.get(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }

    private static SigninActivity openRecordsTab(String user) {
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "USERNAME", user);
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        activity.findViewById(R.id.rb_record).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void save(String user, String lat, String lng) {
        AVObject signin = new AVObject("OriginalSignin");
        signin.put("userName", user);
        signin.put("signinTime", new Date());
        signin.put("latitude", lat);
        signin.put("longitude", lng);
        signin.put("orgId", "jg2017049");
        signin.put("appId", "cp2017003");
        signin.saveInBackground(null);
        AVObject poverty = new AVObject("Poverty");
        poverty.put("signinRecord", AVObject.createWithoutData("OriginalSignin", signin.getObjectId()));
        poverty.put("signinTime", new Date());
        poverty.saveInBackground(null);
    }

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
