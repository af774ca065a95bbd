/*
 * Exercises UploadActivity's draft caching, its photo grid and the SigninRecordDao calls behind
 * them. fromLocate builds the intent that the sign-in screen sends, and open sets up an activity
 * from it. paths reads a draft's media file paths back through the dao, so the tests check what
 * was stored rather than what is shown. Events is registered on the ParamStore bus around actions
 * to record the message keys they post. Drafts are listed by the USERNAME preference, so tests
 * that save set it first.
 */
package net.synero.signin.main.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.yuyh.library.imgsel.ImgSelActivity;

import net.synero.shzh.signin.R;
import net.synero.signin.dbmodel.MediaTable;
import net.synero.signin.dbmodel.SigninRecordDao;
import net.synero.signin.dbmodel.SigninRecordTable;
import net.synero.signin.showimage.ShowImageActivity;
import net.synero.signin.util.ParamStore;
import net.synero.signin.util2.PreferenceUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import net.synero.support.MediaScanner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Photos and drafts of UploadActivity. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SigninRecordDao dao = new SigninRecordDao();


    /**
     * Collects the key of every ParamStore posted while registered, in order; it is a list, so a
     * repeated post would show up as a duplicate.
     */
    public static class Events {
        public final List<String> keys = new ArrayList<>();

        @Subscribe
        public void on(ParamStore store) {
            keys.add(store.getKey());
        }
    }

    /** A new draft gets a guid and its media rows; reopened, it is updated and its media replaced. */
    @Test
    public void cacheSavesNewDraftThenReopenedDraftReplacesIt() {
        // getQdsbList below filters by this user name, so the draft must be saved under it.
        PreferenceUtils.putPreference(app, "USERNAME", "drafter");
        Events events = new Events();
        // Registered only around the first save, so the list holds exactly the events of that
        // save.
        ParamStore.register(events);
        UploadActivity first = open(fromLocate("/x/a.jpg", "/x/b.jpg"));
        ((EditText) first.findViewById(R.id.etWorkTip)).setText("visit");
        first.findViewById(R.id.btnCache).performClick();
        ParamStore.unregister(events);

        List<SigninRecordTable> drafts = dao.getQdsbList("drafter");
        assertEquals(1, drafts.size());
        SigninRecordTable draft = drafts.get(0);
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, draft.guid.length());
        // The draft copies the intent's extras field by field; the type extra true is stored as
        // signin_type 1.
        assertEquals(Arrays.<Serializable>asList("visit", "2024年05月06日 09:30", "村委会", "26.07", "119.29", "张三", 1),
                Arrays.<Object>asList(draft.worktip, draft.signin_time, draft.poiname, draft.lttd, draft.lgtd, draft.tname, draft.signin_type));
        assertEquals(Arrays.asList("/x/a.jpg", "/x/b.jpg"), paths(draft.guid));
        assertEquals(Collections.singletonList("MSG_UPDATE_CACHE"), events.keys);
        assertTrue(first.isFinishing());

        // UPLOAD_STATU 3 together with UPLOAD_GUID reopens that draft, and the toolbar title and
        // work tip come from the stored record.
        UploadActivity reopened = open(new Intent(app, UploadActivity.class)
                .putExtra("UPLOAD_STATU", 3).putExtra("UPLOAD_GUID", draft.guid));
        assertEquals("缓存记录", ((Toolbar) reopened.findViewById(R.id.toolbar)).getTitle().toString());
        EditText workTip = (EditText) reopened.findViewById(R.id.etWorkTip);
        assertEquals("visit", workTip.getText().toString());
        workTip.setText("revisit");
        ((RecyclerView) reopened.findViewById(R.id.recPhonto)).getChildAt(0).findViewById(R.id.img_del).performClick();
        reopened.findViewById(R.id.btnCache).performClick();
        drafts = dao.getQdsbList("drafter");
        assertEquals(1, drafts.size());
        assertEquals("revisit", drafts.get(0).worktip);
        // The original guid still finds the rows, so the update kept the record's guid.
        assertEquals(Collections.singletonList("/x/b.jpg"), paths(draft.guid));
        assertTrue(reopened.isFinishing());
    }

    /** A reopened draft without its guid saves nothing. */
    @Test
    public void reopenedDraftWithoutGuidIsRefused() {
        // Status 3 without UPLOAD_GUID: the save is refused with a toast, no media rows are
        // written and the activity stays open.
        UploadActivity activity = open(fromLocate("/x/c.jpg").putExtra("UPLOAD_STATU", 3));
        activity.findViewById(R.id.btnCache).performClick();
        assertEquals(activity.getString(R.string.signin_upload_guid_not_find), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getFileList("").isEmpty());
        assertFalse(activity.isFinishing());
    }

    /** Picked and captured photos join the grid and the media list; a tap opens the viewer. */
    @Test
    public void photosComeFromPickerAndCameraAndOpenTheViewer() {
        // With camera and storage already granted, the capture item goes straight to the camera
        // intent; MediaScanner is registered as the MediaStore provider used on that path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        UploadActivity activity = open(fromLocate("/x/a.jpg"));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recPhonto);

        // Sheet item 1 picks from the gallery through ImgSelActivity with request code 100; the
        // paths in its "result" list are appended after the intent's photo.
        ShadowActivity.IntentForResult pick = chooseFromSheet(activity, grid, 1);
        assertEquals(ImgSelActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(100, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList("/x/p1.jpg", "/x/p2.jpg"))));

        // Sheet item 0 captures: the IMAGE_CAPTURE intent's "output" Uri names the file to write,
        // so a null result intent is enough and the captured path is read from that Uri.
        ShadowActivity.IntentForResult capture = chooseFromSheet(activity, grid, 0);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra("output");
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        List<String> all = Arrays.asList("/x/a.jpg", "/x/p1.jpg", "/x/p2.jpg", output.getPath());
        // The order is the intent's photos, then the picked ones in order, then the capture.
        assertEquals(all, activity.getFilePaths());

        shadowOf(Looper.getMainLooper()).idle();
        // Five cells: four photos, each with a delete button, plus a trailing add cell without
        // one, which chooseFromSheet clicks.
        assertEquals(5, grid.getChildCount());
        for (int k = 0; k < 5; k++) {
            assertEquals(k < 4, grid.getChildAt(k).findViewById(R.id.img_del) != null);
        }
        // Tapping the third cell opens the viewer at index 2 with the whole list.
        grid.getChildAt(2).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("POSITION", -1));
        assertEquals(all, viewer.getStringArrayListExtra("FILELIST"));
    }

    /** A record and a media row are found and updated by their id. */
    @Test
    public void rowsFoundAndUpdatedById() {
        SigninRecordTable record = new SigninRecordTable();
        record.guid = "g1";
        dao.addQdsb(record);
        // addQdsb assigns the id that getQdsbOne then finds the record by.
        assertEquals("g1", dao.getQdsbOne(record.getId().intValue()).guid);
        MediaTable file = new MediaTable();
        file.filepath = "/x/a.jpg";
        dao.addQdsbFile(new ArrayList<>(Collections.singletonList(file)), "g1");
        file.filepath = "/x/b.jpg";
        // The same object, now carrying the id it was stored with, is passed back, so
        // updateFileInfo rewrites that row rather than adding one.
        dao.updateFileInfo(file);
        assertEquals("/x/b.jpg", dao.getFileList("g1").get(0).filepath);
    }

    /**
     * Idles so the grid is laid out, clicks its last cell, which is the add cell, picks an item
     * from the ListView in the latest dialog, and returns the activity's next intent started for a
     * result.
     */
    private ShadowActivity.IntentForResult chooseFromSheet(UploadActivity activity, RecyclerView grid, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The view is null; item serves as both position and id.
        list.performItemClick(null, item, item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Depth-first like the text search in SigninLocateActivityTest, but matching by class; returns
     * the first instance found, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
            T found = find(((ViewGroup) view).getChildAt(k), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Uses the same extra keys that the upload intent in SigninLocateActivityTest carries, with
     * type true and the given paths as UPLOAD_FILES.
     */
    private Intent fromLocate(String... files) {
        return new Intent(app, UploadActivity.class).putExtra("UPLOAD_TIME", "2024年05月06日 09:30")
                .putExtra("poidName", "村委会").putExtra("addr", "福州市").putExtra("lttd", "26.07")
                .putExtra("lgtd", "119.29").putExtra("type", true).putExtra("tname", "张三").putExtra("tuid", 7)
                .putExtra("UPLOAD_AREACODE", "350102").putStringArrayListExtra("UPLOAD_FILES", new ArrayList<>(Arrays.asList(files)));
    }

    private static UploadActivity open(Intent intent) {
        return Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
    }

    /**
     * Lists the stored media rows of guid in the order the dao returns them.
     */
    private List<String> paths(String guid) {
        List<String> result = new ArrayList<>();
        for (MediaTable media : dao.getFileList(guid)) {
            result.add(media.filepath);
        }
        return result;
    }
}
