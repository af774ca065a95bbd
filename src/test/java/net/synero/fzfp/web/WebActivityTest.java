/*
 * Robolectric tests of WebActivity's module page. setUp stores credentials and a MODULES_ALL whose
 * only menu nests the APP node; each test starts the screen from MODULECONFIG (the node JSON) or
 * URI_ID (its code) and inspects the WebView through its shadow. The page's clients are driven by
 * hand: onPageStarted, download listener calls, and onShowFileChooser with a callback that records
 * every value the page receives in pageGot. Picker and camera results are delivered by stopping
 * the controller, calling receiveResult and restarting it, as when another screen covers this one.
 * A LocalServer answers the download requests.
 */
package net.synero.fzfp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.yuyh.library.imgsel.ImgSelActivity;

import net.synero.fzfp.R;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.support.MediaScanner;
import net.synero.support.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The web module (WebActivity on BaseWebActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String APP = "{\"APPCODE\":\"web_0102\",\"APPNAME\":\"走访\","
            + "\"APPURL\":\"http://portal.example/app?u=@username@&p=@password@\"}";


    private LocalServer server;
    /**
     * Values the page's file-chooser callback received, in order; a null entry means the page was
     * told nothing was chosen. JUnit makes a new instance per test, so it always starts empty.
     */
    private final List<Uri[]> pageGot = new ArrayList<>();

    @Before
    public void setUp() {
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "USERNAME", "zhang");
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "PASSWORD", "pw1");
        // APP sits inside a menus_ node's APPNODE, so a URI_ID lookup must search nested children
        // and not only the top-level APPS.
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "MODULES_ALL",
                "{\"APPEXT\":{\"TitleBackgroundColor\":\"#123456\",\"TitleColor\":\"#FFEEDD\"},"
                        + "\"APPS\":[{\"APPCODE\":\"menus_01\",\"APPNODE\":[" + APP + "]}]}");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private ActivityController<WebActivity> start(Intent intent) {
        // Test intents are built empty, so the component is set here.
        intent.setClass(RuntimeEnvironment.getApplication(), WebActivity.class);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /**
     * Depth-first search for the first ListView under view. It returns null when there is none; it
     * is used to reach the take/pick list inside the sheet dialog.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the page's file chooser and returns the take/pick sheet. */
    private Dialog openChooser(WebActivity activity) {
        WebView view = activity.findViewById(R.id.webview);
        // onShowFileChooser must return true, meaning the screen keeps the callback and will
        // answer it later; the chooser params are null.
        assertTrue(web(activity).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                pageGot.add(value);
            }
        }, null));
        // The take/pick sheet is the most recent dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static void choose(Dialog sheet, int position) {
        ListView list = listIn(sheet.getWindow().getDecorView());
        // Position 0 is "take photo" and 1 is "pick picture", as the tests below use them.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** APPURL with the saved credentials, title and colours from APPEXT, back walks history. */
    @Test
    public void loadsModuleUrlWithCredentialsAndBackWalksHistory() {
        WebActivity activity = start(new Intent().putExtra("MODULECONFIG", APP)).get();
        // Both credentials are substituted into the loaded URL.
        assertEquals("http://portal.example/app?u=zhang&p=pw1", web(activity).getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.getChildAt(0);
        assertEquals("走访", title.getText().toString());
        // TitleColor #FFEEDD shows as the opaque colour 0xFFFFEEDD on the title, and
        // TitleBackgroundColor #123456 as 0xff123456 on the bar.
        assertEquals(0xFFFFEEDD, title.getCurrentTextColor());
        assertEquals(0xff123456, ((ColorDrawable) toolbar.getBackground()).getColor());

        // With history, back calls goBack once and keeps the screen; without history, back
        // finishes it.
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** URI_ID finds the nested node by its code without the type prefix. */
    @Test
    public void uriIdFindsNodeByCodeInModulesAll() {
        WebActivity activity = start(new Intent().putExtra("URI_ID", "0102")).get();
        assertEquals("http://portal.example/app?u=zhang&p=pw1", web(activity).getLastLoadedUrl());

        // An unknown code finishes the screen and shows the menuson_not_recognize toast.
        activity = start(new Intent().putExtra("URI_ID", "0999")).get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.menuson_not_recognize), ShadowToast.getTextOfLatestToast());
    }

    /** A stored config without APPEXT colours leaves the page loading with the default white bar. */
    @Test
    public void missingTitleColoursFallBackToWhite() {
        // An empty APPEXT falls back to a white bar.
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "MODULES_ALL", "{\"APPEXT\":{}}");
        WebActivity activity = start(new Intent().putExtra("MODULECONFIG", APP)).get();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor());
        // With no APPEXT at all, the page must still load with the credentials filled in.
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "MODULES_ALL", "{}");
        activity = start(new Intent().putExtra("MODULECONFIG", APP)).get();
        assertEquals("http://portal.example/app?u=zhang&p=pw1", web(activity).getLastLoadedUrl());
    }

    /** A page download is fetched (Basic header for the page's host only) and opened with ACTION_VIEW. */
    @Test
    public void pageDownloadFetchesFileAndOpensIt() throws Exception {
        // Answers every path with "report body". Both downloads below arrive here, and
        // request("/") gives the latest request seen.
        server = new LocalServer().answer("/", "report body").start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebActivity activity = start(new Intent().putExtra("MODULECONFIG", APP)).get();
        // Marks the page as started at its URL; the download's host is compared with this page's
        // host to decide whether to send credentials.
        web(activity).getWebViewClient().onPageStarted(activity.findViewById(R.id.webview),
                web(activity).getLastLoadedUrl(), null);
        ShadowActivity shadow = shadowOf(activity);

        // The mime type argument is empty, so the application/pdf type on the view intent comes
        // from the file's extension.
        web(activity).getDownloadListener().onDownloadStart("http://portal.example/files/a.pdf", "", "", "", 11);
        // The fetch runs in the background, so the test polls until the ACTION_VIEW intent has
        // been started.
        LocalServer.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("report body", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()),
                StandardCharsets.UTF_8));
        // The header is "Basic " plus Base64 of "user:password" with NO_WRAP, so there is no
        // trailing newline.
        assertEquals("Basic " + Base64.encodeToString("zhang:pw1".getBytes(), Base64.NO_WRAP),
                server.request("/").getHeader("Authorization"));

        // This host differs from the page's host, so the request must carry no Authorization
        // header.
        web(activity).getDownloadListener().onDownloadStart("http://other.example/files/b.txt", "", "", "", 11);
        LocalServer.waitFor(() -> shadow.peekNextStartedActivity() != null);
        // The latest request is now the one for b.txt.
        assertTrue(server.request("/").getRequestLine().contains("other.example/files/b.txt"));
        assertNull(server.request("/").getHeader("Authorization"));
    }

    /** File chooser, pick picture: ImgSelActivity, its "result" reaches the page as a file URI. */
    @Test
    public void pickedPictureReachesThePage() {
        ActivityController<WebActivity> controller = start(new Intent().putExtra("MODULECONFIG", APP));
        WebActivity activity = controller.get();
        choose(openChooser(activity), 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgSelActivity.class.getName(), pick.getComponent().getClassName());

        // Stopping first makes the result arrive while the screen is hidden, and restarting runs
        // the path that hands it to the page.
        controller.pause().stop();
        // The "result" extra holds the picked paths; the first one is turned into a file URI for
        // the page.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result",
                new ArrayList<>(Arrays.asList("/sdcard/DCIM/Camera/p1.jpg"))));
        controller.restart().start().resume();
        assertEquals(1, pageGot.size());
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/Camera/p1.jpg")), pageGot.get(0)[0]);
    }

    /**
     * Take photo, camera not yet granted: the system dialog pauses the screen, the grant comes
     * before onResume, then the capture's result gives the page that file.
     */
    @Test
    public void takenPhotoReachesThePage() {
        // Registers MediaScanner for MediaStore's authority so the screen can create the capture's
        // output URI.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<WebActivity> controller = start(new Intent().putExtra("MODULECONFIG", APP));
        WebActivity activity = controller.get();
        choose(openChooser(activity), 0);
        // The camera permissions are not granted yet, so "take photo" first requests them; asked
        // holds the names, two of them per the grant array below.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Paused before granting and reporting, then resumed, the order a system permission dialog
        // produces.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // The grant alone gives the page nothing; it only leads on to the capture intent.
        assertTrue(pageGot.isEmpty());
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is where the camera writes; this same URI must reach the page.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        controller.pause().stop();
        // RESULT_OK with null data: the page's file comes from the stored output URI, not from the
        // result intent.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        assertEquals(1, pageGot.size());
        assertEquals(output, pageGot.get(0)[0]);
    }

    /** Dismissing the sheet, or backing out of the picker, gives the page null once. */
    @Test
    public void dismissedSheetOrCancelledPickerGivesThePageNull() {
        ActivityController<WebActivity> controller = start(new Intent().putExtra("MODULECONFIG", APP));
        WebActivity activity = controller.get();
        openChooser(activity).cancel();
        // Idling runs the cancel handling, which answers the page with null exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pageGot.size());
        assertNull(pageGot.get(0));

        choose(openChooser(activity), 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();
        // A cancelled picker gives a second null, and only one more value is recorded.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        assertEquals(2, pageGot.size());
        assertNull(pageGot.get(1));
    }
}
