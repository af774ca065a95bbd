/*
 * Robolectric tests of MenuSonActivity. Each test stores a MODULES_ALL preference holding one menu
 * whose children are a visible web item, a hidden web item and a visible sign-in item. The screen
 * is then launched either with the menu's full JSON under MODULECONFIG or with only its code under
 * URI_ID. The start helper writes the preference before building the activity, so the screen can
 * read it during setup. The grid's labels are read back through MainActivityTest.names.
 */
package net.synero.fzfp.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import net.synero.fzfp.R;
import net.synero.fzfp.main.MainActivityTest;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.fzfp.web.WebActivity;
import net.synero.signin.main.SigninActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The sub-menu of a menus_ item. */
@RunWith(RobolectricTestRunner.class)
public class MenuSonActivityTest {
    /**
     * The same JSON is placed inside MODULES_ALL and passed as the MODULECONFIG extra.
     * MODULES_SHOW and URI_ID refer to the codes after the type prefix (0100, 0101, 0102, 0008l).
     */
    private static final String MENU = "{\"APPCODE\":\"menus_0100\",\"APPNAME\":\"工作台\",\"APPSHOW\":true,\"APPNODE\":["
            + "{\"APPCODE\":\"web_0101\",\"APPNAME\":\"通知\",\"APPSHOW\":true,\"APPURL\":\"http://web.example/a\"},"
            + "{\"APPCODE\":\"web_0102\",\"APPNAME\":\"隐藏\",\"APPSHOW\":false},"
            + "{\"APPCODE\":\"native_0008l\",\"APPNAME\":\"签到\",\"APPSHOW\":true}]}";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * filter is spliced in as extra APPEXT fields right after ColumnNum, so it must be empty or
     * start with a comma, e.g. ",\"CheckFilter\":true".
     */
    private MenuSonActivity start(String filter, Intent intent) {
        PreferenceUtils.putPreference(app, "MODULES_ALL", "{\"APPEXT\":{\"TitleBackgroundColor\":\"#336699\","
                + "\"TitleColor\":\"#FFFFFF\",\"ColumnNum\":3" + filter + "},\"APPS\":[" + MENU + "]}");
        MenuSonActivity activity = Robolectric.buildActivity(MenuSonActivity.class, intent).setup().get();
        // Drains work posted during setup so the grid is filled before any assertion.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The visible children under the item's name; a child tap opens its screen with MODULECONFIG. */
    @Test
    public void showsVisibleChildrenAndOpensThem() throws Exception {
        MenuSonActivity activity = start("", new Intent(app, MenuSonActivity.class).putExtra("MODULECONFIG", MENU));
        assertEquals("工作台", activity.getSupportActionBar().getTitle().toString());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.menuRec);
        // The APPSHOW false child takes no slot, and the list ends with a 系统更新 entry that is not
        // in MENU.
        assertEquals(Arrays.asList("通知", "签到", "系统更新"), MainActivityTest.names(grid));

        // Position 0 is the web child; its whole node JSON travels on as MODULECONFIG, which is
        // why APPURL can be read back from the extra.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.example/a", new JSONObject(web.getStringExtra("MODULECONFIG")).getString("APPURL"));
        // Position 1 is the sign-in child, because the hidden child occupies no position.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opened by link (URI_ID) the item is found by code; with CheckFilter, as in the main grid,
     * a child shows when APPSHOW is set and the user's modules hold it.
     */
    @Test
    public void linkFindsMenuByCodeAndFiltersChildren() {
        // The list is comma-terminated and holds 0102 and 0008l but not 0101. With CheckFilter, 通知
        // drops for not being listed and 隐藏 drops for APPSHOW false, leaving only 签到 plus the
        // trailing entry.
        PreferenceUtils.putPreference(app, "MODULES_SHOW", "0102,0008l,");
        // "0100" matches menus_0100 without its prefix.
        MenuSonActivity activity = start(",\"CheckFilter\":true", new Intent(app, MenuSonActivity.class).putExtra("URI_ID", "0100"));
        assertEquals("工作台", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("签到", "系统更新"), MainActivityTest.names((RecyclerView) activity.findViewById(R.id.menuRec)));
    }
}
