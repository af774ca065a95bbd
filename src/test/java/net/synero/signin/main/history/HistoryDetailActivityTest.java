/*
 * Builds a Poverty record that points to an OriginalSignin record and loads it back through an
 * AVQuery that includes the linked record. It passes the result to HistoryDetailActivity inside a
 * parcelled Intent and checks the text fields and the photo grid. The query callback only runs
 * once the main looper is idled, and the activity is built only after found[0] has been filled.
 */
package net.synero.signin.main.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The detail screen shows the record it is given. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailActivityTest {

    @Test
    public void showsTheGivenRecordWithItsPhotos() {
        // A random user name keeps this record apart from records saved by other tests against the
        // same backend.
        String user = "d" + UUID.randomUUID().toString().substring(0, 8);
        AVObject signin = new AVObject("OriginalSignin");
        signin.put("userName", user);
        signin.put("fullName", "王五");
        signin.put("signinTime", DateUtils.parseDateDefault("2016-05-03 09:15:00", null));
        signin.put("poiName", "三坊七巷");
        signin.put("address", "福州市鼓楼区");
        signin.saveInBackground(null);
        AVObject poverty = new AVObject("Poverty");
        poverty.put("signinRecord", signin);
        poverty.put("workTip", "走访");
        poverty.put("aidedPersonName", "李四");
        poverty.put("files", Arrays.asList("file:///a.jpg", "file:///b.jpg"));
        poverty.saveInBackground(null);
        final AVObject[] found = new AVObject[1];
        // include("signinRecord") brings the linked OriginalSignin back with the Poverty object,
        // which the detail screen reads for time, place and names.
        new AVQuery<>("Poverty").whereEqualTo("signinRecord", signin).include("signinRecord")
                .findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        found[0] = list.get(0);
                    }
                });
        // The FindCallback is delivered on the main looper; without this idle, found[0] would
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        // Writing the Intent to a Parcel and reading it back means the activity gets an AVObject
        // rebuilt from the parcel, not the same in-memory object.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("DETAILDATA", found[0]).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel)
                .setClass(RuntimeEnvironment.getApplication(), HistoryDetailActivity.class);

        HistoryDetailActivity activity = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        // The time "2016-05-03 09:15:00" is expected as "2016年05月03日 09:15", place and address are
        // joined with a full-width comma, and the duty field is fullName，userName.
        assertEquals("2016年05月03日 09:15|三坊七巷，福州市鼓楼区|走访|李四|王五，" + user,
                text(activity, R.id.tvTime) + "|" + text(activity, R.id.tvLocate) + "|" + text(activity, R.id.tvWorkTip)
                        + "|" + text(activity, R.id.tvPerson) + "|" + text(activity, R.id.tvDutyMan));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recPhonto);
        // A second idle lets the RecyclerView lay out one cell for each of the two file URLs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
    }

    private static String text(HistoryDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
