/*
 * Tests MainActivity's menu grid, the background config refresh and the in-app update flow. The
 * grid is built from the MODULES_ALL config saved in preferences. start writes that config from a
 * fixed title, colours, extra APPEXT fields and app entries built by app, then launches the
 * activity and runs posted main-thread work. The update tests serve an update answer and APK bytes
 * from a LocalServer, and give the package manager an archive with the chosen package before
 * launch. The server is created by the test or lazily by start, and stopped in tearDown.
 */
package net.synero.fzfp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.fzfp.R;
import net.synero.fzfp.menu.MenuSonActivity;
import net.synero.fzfp.update.UpdateActivity;
import net.synero.fzfp.util.AppStorage;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.fzfp.web.WebActivity;
import net.synero.signin.history.HistoryActivity;
import net.synero.signin.main.SigninActivity;
import net.synero.signin.widget.progressbar.NumberProgressBar;
import net.synero.support.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The portal's main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * extra is inserted raw before the closing brace, so callers start it with a comma; e.g.
     * app("a","b",false,"") gives {"APPCODE":"a","APPNAME":"b","APPSHOW":false}.
     */
    private static String app(String code, String name, boolean show, String extra) {
        return "{\"APPCODE\":\"" + code + "\",\"APPNAME\":\"" + name + "\",\"APPSHOW\":" + show + extra + "}";
    }

    private MainActivity start(String ext, String... apps) throws Exception {
        PreferenceUtils.putPreference(app, "MODULES_ALL", "{\"APPLICATION\":\"扶贫门户\",\"APPEXT\":{\"TitleBackgroundColor\":\"#112233\","
                + "\"TitleColor\":\"#FFEEDD\"" + ext + "},\"APPS\":[" + String.join(",", apps) + "]}");
        // Tests that need special answers create the server first, and start only makes a plain
        // one when none exists.
        if (server == null) {
            server = new LocalServer().start();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The names on the menu grid's tiles, in order. */
    public static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a tile that has not been laid out,
            // so this needs every tile on screen.
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /** Title and colours, ColumnNum grid of APPSHOW items plus the update tile, taps by code, back twice leaves. */
    @Test
    public void menuGridOpensScreensByCode() throws Exception {
        // ColumnNum sets the span count; the APPSHOW=false entry is left out, while the unknown
        // code still gets a tile.
        MainActivity activity = start(",\"ColumnNum\":3", app("web_0001", "新闻", true, ""),
                app("menus_0100", "工作", true, ",\"APPNODE\":[" + app("native_0008l", "签到", true, "") + "]"),
                app("native_0008l", "签到", true, ""), app("native_0003h", "历史", true, ""),
                app("native_9999", "未知", true, ""), app("web_0002", "隐藏", false, ""));
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
        assertEquals(0xFF112233, ((ColorDrawable) toolbar.getBackground()).getColor());
        TextView title = (TextView) toolbar.getChildAt(0);
        assertEquals("扶贫门户", title.getText().toString());
        assertEquals(0xFFFFEEDD, title.getCurrentTextColor());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.menuRec);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The update tile is always added after the shown apps.
        assertEquals(Arrays.asList("新闻", "工作", "签到", "历史", "未知", "系统更新"), names(grid));

        // null marks the unknown-code tile, which opens nothing.
        List<Class<?>> opened = Arrays.<Class<?>>asList(WebActivity.class, MenuSonActivity.class,
                SigninActivity.class, HistoryActivity.class, null, UpdateActivity.class);
        for (int i = 0; i < opened.size(); i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened.get(i) == null ? null : opened.get(i).getName(),
                    next == null ? null : next.getComponent().getClassName());
        }
        // Checked after the loop; the unknown code's tap is what showed this toast.
        assertEquals(app.getString(R.string.menuson_not_recognize), ShadowToast.getTextOfLatestToast());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A tile passes its whole config entry to the opened screen as MODULECONFIG JSON.
        assertEquals("web_0001", new JSONObject(shadowOf(activity).getNextStartedActivity()
                .getStringExtra("MODULECONFIG")).getString("APPCODE"));

        // The first back press only warns; the second finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** CheckFilter keeps items in MODULES_SHOW, by themselves or a child, or always shown. */
    @Test
    public void checkFilterKeepsModulesOfTheUser() throws Exception {
        // Codes are the part after the prefix, in the same trailing-comma form that login saves.
        PreferenceUtils.putPreference(app, "MODULES_SHOW", "0001,0008l,");
        MainActivity activity = start(",\"CheckFilter\":true", app("web_0001", "新闻", true, ""),
                app("menus_0100", "工作", true, ",\"APPNODE\":[" + app("native_0008l", "签到", true, "") + "]"),
                app("web_0005", "公告", true, ",\"APPEXT\":{\"APPAlwaysShow\":true}"),
                app("web_0006", "其他", true, ""), app("web_0008l", "隐藏", false, ""));
        // 0001 matches by its own code, the menu by its child 0008l, and 0005 through
        // APPAlwaysShow; 0006 is not listed, and web_0008l is listed but hidden by APPSHOW=false.
        assertEquals(Arrays.asList("新闻", "工作", "公告", "系统更新"), names((RecyclerView) activity.findViewById(R.id.menuRec)));
    }

    /** Without title colours, or without APPEXT, the grid still shows (two columns by default). */
    @Test
    public void configWithoutColoursStillShowsMenu() throws Exception {
        server = new LocalServer().start();
        // First an empty APPEXT, then no APPEXT at all; both fall back to two columns.
        for (String ext : new String[]{"\"APPEXT\":{},", ""}) {
            PreferenceUtils.putPreference(app, "MODULES_ALL", "{" + ext + "\"APPS\":[" + app("web_0001", "新闻", true, "") + "]}");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.menuRec);
            assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals(Arrays.asList("新闻", "系统更新"), names(grid));

            // Even with a null list, the adapter puts the update tile at position 0.
            MenuAdapter empty = new MenuAdapter(null);
            MenuAdapter.MenuViewHolder holder = empty.createMenuHolder(grid, 0);
            empty.bindMenuHolder(holder, 0);
            assertEquals("系统更新", holder.nameView.getText().toString());
        }
    }

    /** An old UPDATE_TIME starts UpdateConfigService, which refreshes MODULES_ALL and MODULES_SHOW. */
    @Test
    public void staleConfigIsRefreshedInBackground() throws Exception {
        // Saved 3,700,000 ms, about 62 minutes, ago; the test expects this age to trigger a
        // refresh.
        PreferenceUtils.putPreference(app, "UPDATE_TIME", System.currentTimeMillis() - 3700000L);
        PreferenceUtils.putPreference(app, "USERNAME", "zhang");
        PreferenceUtils.putPreference(app, "PASSWORD", "pw");
        // Answers are registered before start, so start reuses this server rather than making a
        // plain one.
        server = new LocalServer()
                .answer("appconfig.json", "{\"STATU\":\"success\",\"RESULT\":{\"APPLICATION\":\"新门户\","
                        + "\"APPEXT\":{\"LoginURL\":\"http://203.0.113.10:8083/my/account.json\"}}}")
                .answer("account.json", "{\"projects\":[{\"identifier\":\"0001\"},{\"identifier\":\"0008l\"}]}").start();
        MainActivity activity = start("");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateConfigService.class.getName(), service.getComponent().getClassName());

        // Calling onHandleIntent directly runs the refresh on the test thread, so the results can
        // be asserted right after it.
        Robolectric.buildService(UpdateConfigService.class, service).create().get().onHandleIntent(service);
        assertEquals("新门户", new JSONObject((String) PreferenceUtils.getPreference(app, "MODULES_ALL", "")).getString("APPLICATION"));
        assertEquals("0001,0008l,", PreferenceUtils.getPreference(app, "MODULES_SHOW", ""));
        // The saved user name and password are sent as Basic auth, checked against a fixed
        // expected header.
        assertEquals("Basic emhhbmc6cHc=", server.request("account.json").getHeader("Authorization"));

        // After the refresh, a new launch starts no service, so the refresh updated what decides
        // staleness.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * must sets MUST_UPDATE; apkPackage is the package the package manager reports for the
     * downloaded file.
     */
    private MainActivity update(boolean must, String apkPackage) throws Exception {
        server = new LocalServer().answer("update.aspx", "{\"STATU\":\"success\",\"RESULT\":{\"VERSIONCODE\":99,\"MSG\":\"新版\","
                + "\"MUST_UPDATE\":" + must + ",\"UPDATEURL\":\"http://updates.example/AppUpDate/fzfp.apk\"}}")
                .answer("fzfp.apk", "APK-BYTES").start();
        PackageInfo archive = new PackageInfo();
        archive.packageName = apkPackage;
        archive.signatures = new Signature[]{new Signature("0a0b")};
        // The installed app gets the archive's signatures, so only the package name can differ
        // between the two update tests.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = archive.signatures;
        // The archive info is tied to the exact path the download is saved to.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(AppStorage.getDownloadDir(app), "fzfp.apk").getAbsolutePath(), archive);
        MainActivity activity = start("");
        LocalServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // button throws when no view shows the MSG text, so this checks that the prompt carries
        // the server's message.
        button(ShadowDialog.getLatestDialog(), "新版");
        return activity;
    }

    private static View button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // When several views match, the last one found is used; an empty result throws.
        return found.get(found.size() - 1);
    }

    /** Optional update accepted -> download with the progress dialog -> same package and signature -> install. */
    @Test
    public void acceptedUpdateDownloadsAndInstallsMatchingApk() throws Exception {
        MainActivity activity = update(false, app.getPackageName());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // An optional update offers a cancel button.
        assertTrue(button(prompt, "取消").isShown());
        button(prompt, "确定").performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        NumberProgressBar bar = (NumberProgressBar) progress.findViewById(R.id.progressBar);
        // The progress dialog closes once the download ends, and the bar must have reached 100.
        LocalServer.waitFor(() -> !progress.isShowing());
        assertEquals("100%", bar.getProgressText());
        // The bytes are saved under the URL's file name in the app's download directory.
        assertEquals("APK-BYTES", new String(java.nio.file.Files.readAllBytes(new File(AppStorage.getDownloadDir(app), "fzfp.apk").toPath()), "UTF-8"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        // Install is started with the APK MIME type once package and signature match.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** A forced update whose APK comes from another package is refused with the update-error toast. */
    @Test
    public void forcedUpdateRefusesForeignApk() throws Exception {
        MainActivity activity = update(true, "org.other.app");
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A forced update prompt cannot be dismissed by cancelling.
        assertFalse(shadowOf(prompt).isCancelable());
        button(prompt, "确定").performClick();
        LocalServer.waitFor(() -> app.getString(R.string.main_update_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The prompt is still usable after the refusal, and exit closes the activity.
        button(prompt, "退出").performClick();
        assertTrue(activity.isFinishing());
    }
}
