/*
 * Runs PersonActivity against a LocalServer that serves issues.json. It checks the Basic auth
 * header built from the stored credentials, the address assembled from custom fields, and that
 * tapping a row finishes the screen with the issue as JSON. The second test changes the server
 * answer between launches, which shows that the list is cached per user name, that a refresh
 * refetches, and that a different user fetches fresh data. The server is started inside each test
 * and stopped in tearDown.
 */
package net.synero.signin.main.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.TextView;

import net.synero.shzh.signin.R;
import net.synero.signin.main.signin.SigninLocateActivityTest;
import net.synero.signin.util2.PreferenceUtils;
import net.synero.support.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PersonActivity fetches, caches per user, refreshes and returns the tapped person. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    private LocalServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void fetchesWithBasicAuthShowsRowsAndTapReturnsPerson() throws Exception {
        server = new LocalServer().answer("issues.json", issues("张三")).start();
        login("person_a");
        PersonActivity activity = open("张三");
        // The header is "Basic " followed by Base64 of "person_a:pw" with NO_WRAP, so the encoded
        // value carries no trailing newline.
        assertEquals("Basic " + Base64.encodeToString("person_a:pw".getBytes(), Base64.NO_WRAP),
                server.request("issues.json?query_id=156").getHeader("Authorization"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recPerson);
        // The JSON lists 村 before 县 and 镇(乡), but the address is expected in 县, 镇, 村 order, giving
        // 闽侯县甘蔗镇溪头村.
        assertEquals("闽侯县甘蔗镇溪头村", ((TextView) SigninLocateActivityTest.row(list, 0).findViewById(R.id.tvAddr)).getText().toString());
        SigninLocateActivityTest.row(list, 0).findViewById(R.id.llItem).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // PERSONDATA carries the tapped issue serialized as a JSON string.
        JSONObject person = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("PERSONDATA"));
        assertEquals("张三", person.getString("subject"));
    }

    @Test
    public void cacheOnlyForSameUserAndRefreshRefetches() throws Exception {
        server = new LocalServer().answer("issues.json", issues("李四")).start();
        login("person_b");
        // The first launch for person_b fetches 李四, which fills the cache.
        open("李四");
        server.answer("issues.json", issues("王五"));
        // The server now answers 王五, yet this launch still shows 李四, so it was served from the
        // cache.
        PersonActivity cached = open("李四");
        SigninLocateActivityTest.menu(cached, R.id.item_refresh);
        // The refresh menu item refetches and the first row becomes 王五.
        LocalServer.waitFor(() -> "王五".equals(subject(cached)));
        server.answer("issues.json", issues("赵六"));
        // With the server now answering 赵六, a fresh launch still shows 王五, so the refresh also
        // replaced the cached list.
        open("王五");
        login("person_c");
        // A different user name does not reuse person_b's cache and fetches 赵六.
        open("赵六");
    }

    private static void login(String user) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putPreference(app, "USERNAME", user);
        PreferenceUtils.putPreference(app, "PASSWORD", "pw");
    }

    /** Opens the screen and waits until its first row shows the subject. */
    private static PersonActivity open(String subject) throws Exception {
        PersonActivity activity = Robolectric.buildActivity(PersonActivity.class).setup().get();
        // Polls until row 0 shows the subject; subject() returns null while the list is still
        // empty, so the wait keeps going.
        LocalServer.waitFor(() -> subject.equals(subject(activity)));
        return activity;
    }

    private static String subject(PersonActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recPerson);
        if (list.getAdapter().getItemCount() == 0) {
            return null;
        }
        return ((TextView) SigninLocateActivityTest.row(list, 0).findViewById(R.id.tvName)).getText().toString();
    }

    /**
     * Builds two issues: id 3 with the village, county and town custom fields, and id 4 with
     * subject "x" and no custom fields.
     */
    private static String issues(String subject) {
        return "{\"issues\":[{\"id\":3,\"subject\":\"" + subject + "\",\"custom_fields\":["
                + "{\"name\":\"村\",\"value\":\"溪头村\"},{\"name\":\"县\",\"value\":\"闽侯县\"},"
                + "{\"name\":\"镇(乡)\",\"value\":\"甘蔗镇\"}]},{\"id\":4,\"subject\":\"x\"}]}";
    }
}
