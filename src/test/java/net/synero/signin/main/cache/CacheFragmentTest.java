/*
 * Drives the storage tab of SigninActivity against the local draft store. The test writes drafts
 * straight through SigninRecordDao and posts MSG_UPDATE_CACHE so the fragment reloads. It then
 * checks filtering by the logged-in user, newest-first order, row formatting, the intent a tap
 * sends to UploadActivity, and a long-press delete that removes a draft together with its media
 * rows. The USERNAME preference must be set before the activity is built, because only drafts
 * saved under that name are listed.
 */
package net.synero.signin.main.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.synero.shzh.signin.R;
import net.synero.signin.dbmodel.MediaTable;
import net.synero.signin.dbmodel.SigninRecordDao;
import net.synero.signin.dbmodel.SigninRecordTable;
import net.synero.signin.main.SigninActivity;
import net.synero.signin.main.upload.UploadActivity;
import net.synero.signin.util.ParamStore;
import net.synero.signin.util2.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The cache tab lists the user's drafts, reopens one on a tap and deletes one on a long press. */
@RunWith(RobolectricTestRunner.class)
public class CacheFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same DAO the fragment reads from. The test uses it both to seed drafts and to check what
     * is left after a delete.
     */
    private final SigninRecordDao dao = new SigninRecordDao();

    @Test
    public void listsDraftsNewestFirstOpensAndDeletes() {
        PreferenceUtils.putPreference(app, "USERNAME", "cacher");
        ActivityController<SigninActivity> controller = Robolectric.buildActivity(SigninActivity.class).setup();
        SigninActivity activity = controller.get();
        activity.findViewById(R.id.rb_storage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.lvContent);
        View empty = activity.findViewById(R.id.shownodata);
        // With no drafts, the no-data view is visible and the adapter is empty.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list.getAdapter().getCount());

        draft("cacher", "g-old", "2024年05月06日 09:30", "村委会", 1);
        draft("cacher", "g-new", "2024年05月07日 08:05", "田头", 0);
        // This draft belongs to another user and must not be counted, which is why two rows are
        // expected and not three.
        draft("someone", "g-other", "2024年05月08日 10:00", "别处", 1);
        // The assertions follow straight after posting, with no looper idle, so the reload must
        // happen as the event is delivered.
        ParamStore.postEvent(new ParamStore("MSG_UPDATE_CACHE"));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is g-new even though it was saved second, because 05-07 is later than 05-06. Its
        // time "2024年05月07日 08:05" shows as "07 05月" and "08:05", and signin_type 0 shows as 外勤签到.
        assertEquals(Arrays.asList("07 05月", "08:05", "田头", "外勤签到"), Arrays.asList(text(row, R.id.tvDate),
                text(row, R.id.tvTime), text(row, R.id.tvPoinName), text(row, R.id.tvType)));
        assertEquals("村委会", text(list.getAdapter().getView(1, null, list), R.id.tvPoinName));

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), open.getComponent().getClassName());
        // A tapped draft opens the upload screen with status 3 and its own guid and time. The
        // default for "type" is true, so false is confirmed to have been sent.
        assertEquals(3, open.getIntExtra("UPLOAD_STATU", 0));
        assertEquals("g-new", open.getStringExtra("UPLOAD_GUID"));
        assertEquals("2024年05月07日 08:05", open.getStringExtra("UPLOAD_TIME"));
        assertEquals(false, open.getBooleanExtra("type", true));

        // The long-press listener is called directly. The confirmation dialog's 确定 button is then
        // clicked to carry out the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, dao.getQdsbList("cacher").size());
        // Deleting g-new drops both its record and its media rows, while g-old keeps its one file.
        assertTrue(dao.getFileList("g-new").isEmpty());
        assertEquals(1, dao.getFileList("g-old").size());
        controller.pause().stop().destroy();
    }

    /**
     * Saves one record plus one media row linked by the same guid, which is the pair the list and
     * the delete work on.
     */
    private void draft(String user, String guid, String time, String place, int type) {
        SigninRecordTable record = new SigninRecordTable();
        record.name = user;
        record.guid = guid;
        record.signin_time = time;
        record.poiname = place;
        record.signin_type = type;
        dao.addQdsb(record);
        MediaTable media = new MediaTable();
        media.filepath = "/x/" + guid + ".jpg";
        dao.addQdsbFile(new ArrayList<>(Arrays.asList(media)), guid);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that clicks the first TextView whose text equals label. It returns false
     * if none is found, and the call above ignores that result.
     */
    private static boolean click(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
            if (click(((ViewGroup) view).getChildAt(k), label)) {
                return true;
            }
        }
        return false;
    }
}
