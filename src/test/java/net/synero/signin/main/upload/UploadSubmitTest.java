/*
 * Runs UploadActivity's whole submit against the cloud store reached through AVObject and AVQuery,
 * checking both what is saved and what the user sees on the way. setUp writes a JPEG and a PNG of
 * different widths and registers the test on the ParamStore bus, so onEvent records the posted
 * message keys; tearDown unregisters it. A random user name per instance keeps userName queries to
 * rows from this test. find waits for an asynchronous query by idling the main looper.
 */
package net.synero.signin.main.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import net.synero.shzh.signin.R;
import net.synero.signin.dbmodel.MediaTable;
import net.synero.signin.dbmodel.SigninRecordTable;
import net.synero.signin.util.ParamStore;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.util2.PreferenceUtils;
import net.synero.signin.widget.dialog.ProgressBarDialog;
import net.synero.support.LocalServer;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Submitting a sign-in uploads the compressed photos, then saves OriginalSignin and Poverty. */
@RunWith(RobolectricTestRunner.class)
public class UploadSubmitTest {

    /**
     * Keys in posting order, compared as the list's string form.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * "up" plus the first eight characters of a random UUID, so rows from other runs don't match.
     */
    private final String user = "up" + UUID.randomUUID().toString().substring(0, 8);
    private final ArrayList<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "USERNAME", user);
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "LOGIN_REALNAME", "张三");
        // One JPEG and one PNG: compressed copies are named by the millisecond plus the source's
        // extension, so two sources of one extension could get one name when compressed quickly.
        for (int k = 0; k < 2; k++) {
            // Widths 40 and 60 with height 30; the widths later tell which stored file came from
            // which source.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + k + (k == 0 ? ".jpg" : ".png"));
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(40 + k * 20, 30, Bitmap.Config.ARGB_8888).compress(
                    k == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            photos.add(file.getAbsolutePath());
        }
        ParamStore.register(this);
    }

    @After
    public void tearDown() {
        ParamStore.unregister(this);
    }

    @Subscribe
    public void onEvent(ParamStore store) {
        events.add(store.getKey());
    }

    @Test
    public void submitUploadsPhotosThenSavesSigninAndPoverty() throws Exception {
        // The helper extras start empty, with tuid -1; the helper chosen below supplies them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)
                .putExtra("tname", "").putExtra("addr", "福州市鼓楼区").putExtra("UPLOAD_AREACODE", "")
                .putExtra("tuid", -1).putExtra("lttd", "26.08").putExtra("lgtd", "119.3")
                .putExtra("poidName", "三坊七巷").putExtra("type", true)
                .putExtra("UPLOAD_TIME", "2016年05月03日 09:15").putStringArrayListExtra("UPLOAD_FILES", photos);
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        // llHelper starts the person screen; its result gives id 77 and, after the '#', area code
        // 350102, which the saved rows carry instead of the empty extra.
        activity.findViewById(R.id.llHelper).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("PERSONDATA", "{\"id\":77,\"subject\":\"李四\",\"project\":{\"name\":\"x#350102\"}}"));
        ((TextView) activity.findViewById(R.id.etWorkTip)).setText("走访");
        activity.findViewById(R.id.btnSubmit).performClick();

        List<String> messages = new ArrayList<>();
        // Runs one main-looper task at a time, for up to 10 seconds of wall clock, instead of
        // idling everything at once, so each progress text the ProgressBarDialog shows between
        // tasks can be sampled; sleeps 5 ms when the looper is idle because the uploads run on
        // other threads.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressBarDialog && d.isShowing()) {
                    String text = ((TextView) d.findViewById(R.id.tvMsg)).getText().toString();
                    // Kept once each, in the order first seen, so one entry per photo gives "1/2"
                    // then "2/2".
                    if (!messages.contains(text)) {
                        messages.add(text);
                    }
                }
            }
        }
        assertEquals("[1/2, 2/2]", messages.toString());
        assertEquals("签到提交成功", ShadowToast.getTextOfLatestToast());
        // Only MSG_UPDATE_RECORD, since this submission did not come from a draft.
        assertEquals("[MSG_UPDATE_RECORD]", events.toString());

        AVObject signin = find(new AVQuery<>("OriginalSignin").whereEqualTo("userName", user)).get(0);
        // fullName comes from the LOGIN_REALNAME preference, not the tname extra.
        assertEquals("张三", signin.getString("fullName"));
        assertEquals(DateUtils.parseDate("2016-05-03 09:15", "yyyy-MM-dd HH:mm", null), signin.getDate("signinTime"));
        // isLocateSignin follows the type extra, orgId and appId are fixed values, and the area
        // code is the chosen person's.
        assertEquals("26.08|119.3|三坊七巷|福州市鼓楼区|true|jg2017049|cp2017003|350102",
                signin.getString("latitude") + "|" + signin.getString("longitude") + "|" + signin.getString("poiName")
                        + "|" + signin.getString("address") + "|" + signin.getBoolean("isLocateSignin") + "|"
                        + signin.getString("orgId") + "|" + signin.getString("appId") + "|" + signin.getString("areaCode"));
        // The Poverty row points at its OriginalSignin through a pointer built from that object's
        // id.
        AVObject poverty = find(new AVQuery<>("Poverty").whereEqualTo("signinRecord",
                AVObject.createWithoutData("OriginalSignin", signin.getObjectId()))).get(0);
        assertEquals("77|李四|走访|350102", poverty.getString("aidedPersonId") + "|" + poverty.getString("aidedPersonName")
                + "|" + poverty.getString("workTip") + "|" + poverty.getString("areaCode"));
        assertEquals(signin.getDate("signinTime"), poverty.getDate("signinTime"));
        JSONArray files = poverty.getJSONArray("files");
        assertEquals(2, files.length());
        int[] widths = new int[2];
        for (int k = 0; k < 2; k++) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Each entry is a Uri whose path is a compressed copy; decoding only the bounds reads
            // the width without loading pixels, and 40 then 60 shows the files kept the photos'
            // order and sizes.
            BitmapFactory.decodeFile(Uri.parse(files.getString(k)).getPath(), bounds);
            widths[k] = bounds.outWidth;
        }
        assertEquals("40,60", widths[0] + "," + widths[1]);
    }

    @Test
    public void failedUploadShowsNetErrorAndRetryFinishesTheDraftOnce() throws Exception {
        // The draft record and its media rows are saved directly, in the same shape caching leaves
        // them.
        String guid = UUID.randomUUID().toString();
        SigninRecordTable draft = new SigninRecordTable();
        draft.guid = guid;
        draft.signin_time = "2016年05月04日 10:00";
        draft.tareacode = "350103";
        draft.remark1 = "";
        draft.save();
        for (String path : photos) {
            MediaTable media = new MediaTable();
            media.guid = guid;
            media.filepath = path;
            media.save();
        }
        File cloudFolder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avfiles");
        // A plain file named avfiles makes the upload fail, as the assertions after it show;
        // deleting it lets the retry create that folder, which then holds the two uploaded files.
        assertTrue(cloudFolder.createNewFile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)
                .putExtra("UPLOAD_STATU", 3).putExtra("UPLOAD_GUID", guid);
        final UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnSubmit).performClick();
        // Polls until the latest dialog shows the network-error text once; by then nothing is
        // stored.
        LocalServer.waitFor(() -> views(ShadowDialog.getLatestDialog(), "网络异常，提交失败").size() == 1);
        assertEquals(0, find(new AVQuery<>("OriginalSignin").whereEqualTo("userName", user)).size());

        views(ShadowDialog.getLatestDialog(), "确定").get(0).performClick();
        assertTrue(cloudFolder.delete());
        activity.findViewById(R.id.btnSubmit).performClick();
        LocalServer.waitFor(activity::isFinishing);

        assertEquals(1, find(new AVQuery<>("OriginalSignin").whereEqualTo("userName", user)).size());
        // After success the draft and its media rows are deleted, and MSG_UPDATE_CACHE then
        // MSG_UPDATE_RECORD are each posted once, so the retry saved exactly one sign-in.
        assertEquals(0, new Select().from(SigninRecordTable.class).where("guid = ?", guid).execute().size());
        assertEquals(0, new Select().from(MediaTable.class).where("guid = ?", guid).execute().size());
        assertEquals("[MSG_UPDATE_CACHE, MSG_UPDATE_RECORD]", events.toString());
        assertEquals(2, cloudFolder.list().length);
    }

    /**
     * Returns an empty list for a null dialog, so waitFor can poll before any dialog is shown;
     * findViewsWithText collects the views whose text contains text, ignoring case.
     */
    private static List<View> views(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        if (dialog != null) {
            dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return views;
    }

    private static List<AVObject> find(AVQuery<AVObject> query) throws Exception {
        final List<AVObject> result = new ArrayList<>();
        // result is final because the callback fills it; find returns whatever the callback has
        // added by the time the idle below returns.
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                result.addAll(list);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
