package net.synero.signin.history;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.avos.avoscloud.AVObject;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J20: the count marker sits at the area centre. */
@RunWith(RobolectricTestRunner.class)
public class HistoryCountMarkerTest {

    @Test
    public void countMarkerSitsAtAreaCentre() {
        AVObject signin = new AVObject("OriginalSignin");
        signin.put("signinTime", DateUtils.parseDateDefault("2013-05-17 09:00:00", null));
        signin.put("orgId", "jg2017049");
        signin.put("appId", "cp2017003");
        signin.put("areaCode", "350103");
        signin.saveInBackground(null);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TextView date = (TextView) activity.findViewById(R.id.tvDate);
        date.setText("2013-05-17");
        date.performClick();
        ArrayList<View> confirm = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        ShadowLooper.idleMainLooper();

        List<Marker> markers = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        LatLng at = markers.get(0).getPosition();
        assertEquals(26.0525017, at.latitude, 1e-9);
        assertEquals(119.305077, at.longitude, 1e-9);
    }
}
