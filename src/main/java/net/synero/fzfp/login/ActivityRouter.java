/*
 * Maps short route keys to Activity classes, letting a key read from an incoming URI choose the
 * screen to open.
 */
package net.synero.fzfp.login;

import android.app.Activity;

import java.util.HashMap;

import net.synero.fzfp.menu.MenuSonActivity;
import net.synero.fzfp.web.WebActivity;
import net.synero.signin.main.SigninActivity;

public class ActivityRouter {

    /**
     * Filled once by the static block below; looking up a key that is not listed returns null.
     */
    public static HashMap<String, Class<? extends Activity>> activityMap
            = new HashMap<>();

    static {
        activityMap.put("signin", SigninActivity.class);
        activityMap.put("menu", MenuSonActivity.class);
        activityMap.put("web", WebActivity.class);
    }
}
