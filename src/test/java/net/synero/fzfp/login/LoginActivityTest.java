/*
 * Drives LoginActivity under Robolectric against a LocalServer that is started before each test
 * and stopped after it, serving canned answers by file name. The tests cover restoring saved
 * credentials and form checks. They cover the login chain of app config, Basic-auth login and user
 * lookup, and how a failed step is handled. They also cover routing from a data URI, the two
 * linked check boxes, and the update prompt with its storage-permission outcomes. The submit and
 * acceptUpdate helpers register server answers before the activity can request them, and saved
 * state is checked through PreferenceUtils on the application context.
 */
package net.synero.fzfp.login;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flyco.dialog.widget.MaterialDialog;

import net.synero.fzfp.R;
import net.synero.fzfp.base.BaseApplication;
import net.synero.fzfp.main.MainActivity;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.fzfp.web.WebActivity;
import net.synero.fzfp.widget.dialog.LoadingDialog;
import net.synero.support.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login screen: start, form checks, login chain, check boxes, update prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The permission named in the results that tests hand to onRequestPermissionsResult.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Context app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so answers and recorded requests never carry over between
        // tests.
        server = new LocalServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private Object pref(String key, Object def) {
        return PreferenceUtils.getPreference(app, key, def);
    }

    private static TextInputLayout layout(LoginActivity activity, int id) {
        return (TextInputLayout) activity.findViewById(id);
    }

    /** Fills the form, taps login and waits for the login chain to end. */
    private LoginActivity submit(Intent launch, String loginAnswer) throws Exception {
        // The config's LoginURL ends in auth.json, the file the second answer serves, so the login
        // step reaches this same server.
        server.answer("appconfig.json", "{\"STATU\":\"success\",\"RESULT\":{\"APPEXT\":{\"LoginURL\":\"http://login.example/auth.json\"}}}")
                .answer("auth.json", loginAnswer)
                .answer("users.json", "{\"users\":[{\"lastname\":\"张三\"}]}");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        layout(activity, R.id.nameWrapper).getEditText().setText("zhang");
        layout(activity, R.id.pwdWrapper).getEditText().setText("pw1");
        activity.findViewById(R.id.btnLogin).performClick();
        // Waits for either outcome: success starts an activity, and failure clears the password
        // field. This lets the same helper serve both success and failure tests.
        LocalServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || layout(activity, R.id.pwdWrapper).getEditText().length() == 0);
        return activity;
    }

    private static void clickText(View view, String text) {
        // contentEquals compares with any CharSequence, so styled text still matches; every
        // matching view in the tree is clicked, not just the first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Starts the update prompt and taps OK; the storage request goes to the system. */
    private LoginActivity acceptUpdate() throws Exception {
        // VERSIONCODE 99 is treated as newer than the installed app, which is what makes the
        // prompt appear.
        server.answer("update.aspx", "{\"STATU\":\"success\",\"RESULT\":{\"VERSIONCODE\":99,\"MSG\":\"v2\","
                + "\"UPDATEURL\":\"http://update.example/app.apk\"}}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The prompt appears only after the background check answers, so the test polls instead of
        // asserting right after setup.
        LocalServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), app.getString(R.string.common_ok));
        // Request code 10 is the value the update tests later pass back to
        // onRequestPermissionsResult.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        return activity;
    }

    /** BaseApplication; saved user name shows, the password only with REMEMBERPWD. */
    @Test
    public void startShowsSavedNameAndRememberedPassword() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        PreferenceUtils.putPreference(app, "USERNAME", "zhang");
        PreferenceUtils.putPreference(app, "PASSWORD", "secret");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhang", layout(activity, R.id.nameWrapper).getEditText().getText().toString());
        // The password is stored but not filled in while REMEMBERPWD is unset.
        assertEquals("", layout(activity, R.id.pwdWrapper).getEditText().getText().toString());

        PreferenceUtils.putPreference(app, "REMEMBERPWD", true);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("secret", layout(activity, R.id.pwdWrapper).getEditText().getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbRememberPwd)).isChecked());
    }

    /** Empty fields give errors and no request; typing clears or sets them again. */
    @Test
    public void emptyFieldsShowErrorsThatTypingUpdates() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout name = layout(activity, R.id.nameWrapper);
        TextInputLayout pwd = layout(activity, R.id.pwdWrapper);
        // With both fields empty, only the name error is checked first, then the name is typed
        // before the next tap.
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.login_username_not_null), String.valueOf(name.getError()));
        name.getEditText().setText("zhang");
        // The error clears as soon as text is typed, not on the next tap of login.
        assertNull(name.getError());
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.login_password_not_null), String.valueOf(pwd.getError()));
        pwd.getEditText().setText("x");
        assertNull(pwd.getError());
        // Emptying the field again brings the error back, so the check runs on every text change.
        pwd.getEditText().setText("");
        assertEquals(app.getString(R.string.login_password_not_null), String.valueOf(pwd.getError()));
        // No config request was recorded, which shows validation stops the chain before any
        // network call.
        assertNull(server.request("appconfig.json"));
    }

    /** Config, Basic-auth login and user lookup are saved, then MainActivity opens. */
    @Test
    public void loginSavesModulesAndOpensMain() throws Exception {
        LoginActivity activity = submit(null, "{\"projects\":[{\"identifier\":\"a\"},{\"identifier\":\"b\"}]}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // MODULES_ALL holds the config result, shown by the LoginURL it contains.
        assertTrue(pref("MODULES_ALL", "").toString().contains("auth.json"));
        // Each project identifier is followed by a comma, so "a" and "b" become "a,b,".
        assertEquals("a,b,", pref("MODULES_SHOW", ""));
        assertEquals("张三", pref("LOGIN_REALNAME", ""));
        // The header is "Basic " plus the Base64 of name:password; NO_WRAP keeps a newline out of
        // the header value.
        assertEquals("Basic " + Base64.encodeToString("zhang:pw1".getBytes(), Base64.NO_WRAP),
                server.request("auth.json").getHeader("Authorization"));
        // The user lookup carries the typed name as a query parameter.
        assertTrue(server.request("users.json").getRequestLine().contains("name=zhang"));
    }

    /** An empty login answer gives the error toast and clears the password. */
    @Test
    public void emptyLoginAnswerClearsPassword() throws Exception {
        LoginActivity activity = submit(null, "{}");
        assertEquals(0, layout(activity, R.id.pwdWrapper).getEditText().length());
        assertEquals(app.getString(R.string.login_user_or_pwd_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // MODULES_SHOW keeps its default, so a failed login saves no modules.
        assertEquals("", pref("MODULES_SHOW", ""));
        // The latest dialog is the loading dialog, which the failure path must dismiss.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A failed config answer, an unreadable login answer or one without projects closes the loading dialog with a message. */
    @Test
    public void failedLoginStepsCloseLoadingDialog() throws Exception {
        String config = "{\"STATU\":\"success\",\"RESULT\":{\"APPEXT\":{\"LoginURL\":\"http://login.example/auth.json\"}}}";
        // Each row holds a config answer, a login answer and the expected toast: a failed config
        // stops before login, an unparseable login answer gives a parse error, and a parseable
        // answer without projects gives the module error.
        String[][] cases = {{"{\"STATU\":\"fail\"}", "{}", app.getString(R.string.common_request_error)},
                {config, "not json", app.getString(R.string.common_dataparse_error)},
                {config, "{\"name\":\"zhang\"}", app.getString(R.string.login_module_is_null)}};
        for (final String[] answers : cases) {
            // The same server is reused across cases; each call replaces the previous answers for
            // these files.
            server.answer("appconfig.json", answers[0]).answer("auth.json", answers[1]);
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            layout(activity, R.id.nameWrapper).getEditText().setText("zhang");
            layout(activity, R.id.pwdWrapper).getEditText().setText("pw1");
            activity.findViewById(R.id.btnLogin).performClick();
            // Each case expects a different toast text, so the previous case's toast cannot end
            // the wait early.
            LocalServer.waitFor(() -> answers[2].equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** A data URI routes to the keyed activity with URI_ID. */
    @Test
    public void dataUriOpensRoutedActivity() throws Exception {
        // The key query parameter picks the target screen, and id is passed on as URI_ID.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("fzfp://open?key=web&id=C01"));
        // An empty projects list still counts as success here, unlike the empty object in the
        // failure tests.
        LoginActivity activity = submit(launch, "{\"projects\":[]}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C01", next.getStringExtra("URI_ID"));
    }

    /** Check boxes are tied, saved and restored; AUTOLOGIN goes straight to MainActivity. */
    @Test
    public void checkBoxesSavedAndAutoLoginSkipsForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox remember = (CheckBox) activity.findViewById(R.id.cbRememberPwd);
        CheckBox auto = (CheckBox) activity.findViewById(R.id.cbAutoLogin);
        // Checking auto-login also checks remember-password, and both flags are saved at once.
        auto.performClick();
        assertTrue(remember.isChecked());
        assertEquals(true, pref("REMEMBERPWD", false));
        assertEquals(true, pref("AUTOLOGIN", false));
        // Unchecking remember-password also unchecks auto-login and saves false.
        remember.performClick();
        assertFalse(auto.isChecked());
        assertEquals(false, pref("AUTOLOGIN", true));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(((CheckBox) activity.findViewById(R.id.cbRememberPwd)).isChecked());
        // Sets AUTOLOGIN again, together with REMEMBERPWD, so the next launch skips the form.
        activity.findViewById(R.id.cbAutoLogin).performClick();

        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With AUTOLOGIN saved, the launch goes to MainActivity and finishes without any tap on
        // login.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A newer version prompts; OK and granted storage enqueue the download. */
    @Test
    public void updateAcceptedAndGrantedEnqueuesDownload() throws Exception {
        LoginActivity activity = acceptUpdate();
        // The test calls the callback directly, as the system would after the user answers.
        activity.onRequestPermissionsResult(10, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://update.example/app.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    /** Denied once -> toast; denied for good -> settings dialog whose OK opens app settings. */
    @Test
    public void updateDeniedToastThenSettings() throws Exception {
        LoginActivity activity = acceptUpdate();
        PackageManager pm = app.getPackageManager();
        // A rationale of true models a first denial, which should only toast.
        shadowOf(pm).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(10, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.setting_write_storage_perm_deny), ShadowToast.getTextOfLatestToast());

        // A rationale of false after a denial models a permanent refusal, which should lead to the
        // settings dialog.
        shadowOf(pm).setShouldShowRequestPermissionRationale(STORAGE, false);
        activity.onRequestPermissionsResult(10, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        clickText(settings.getWindow().getDecorView(), app.getString(R.string.common_ok));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The package: URI opens this app's own details page in settings.
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }
}
