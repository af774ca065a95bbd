/*
 * Robolectric tests of UpdateActivity's version check. A LocalServer answers update.aspx with a
 * result carrying a chosen VERSIONCODE, a message and a download URL. check starts the server,
 * launches the screen and polls until the state text leaves the "checking" string, which marks the
 * answer as handled. A higher code shows a dialog whose OK button enqueues a DownloadManager
 * download; a code that is not higher shows the up-to-date text and toast and no dialog.
 */
package net.synero.fzfp.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import net.synero.fzfp.R;
import net.synero.support.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The system update screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only in check, so every test must call check before tearDown stops it.
     */
    private LocalServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * versionCode is spliced into VERSIONCODE; the tests use 99 for a newer build and 1 for no
     * newer build.
     */
    private TextView check(int versionCode) throws Exception {
        server = new LocalServer().answer("update.aspx", "{\"STATU\":\"success\",\"RESULT\":{\"VERSIONCODE\":" + versionCode
                + ",\"MSG\":\"修复问题\",\"UPDATEURL\":\"http://update.example/app/fzfp.apk\"}}").start();
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView state = (TextView) activity.findViewById(R.id.tvUpdateState);
        // Polled because the request is answered off the main thread; the assertions that follow
        // need the final state text.
        LocalServer.waitFor(() -> !app.getString(R.string.update_checking).equals(state.getText().toString()));
        return state;
    }

    /** A newer version shows the update dialog; accepting with storage permission starts the download. */
    @Test
    public void newerVersionOffersDownload() throws Exception {
        // Granted up front, so accepting the dialog goes straight to the download instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("发现新版本：99", check(99).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The dialog's message is MSG followed by the confirmation question.
        dialog.getWindow().getDecorView().findViewsWithText(found, "修复问题，是否立即更新？", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        dialog.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.common_ok), View.FIND_VIEWS_WITH_TEXT);
        // The single match for the OK label is the dialog's positive button.
        found.get(0).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query());
        // Exactly one download row, and its URI is UPDATEURL.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("http://update.example/app/fzfp.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    /** With no newer version it says the app is up to date. */
    @Test
    public void sameVersionSaysLatest() throws Exception {
        assertEquals(app.getString(R.string.update_is_latest), check(1).getText().toString());
        assertEquals(app.getString(R.string.update_is_latest), ShadowToast.getTextOfLatestToast());
        // When the version is not newer, no dialog is ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
