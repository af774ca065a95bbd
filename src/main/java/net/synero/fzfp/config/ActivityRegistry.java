/*
 * Static table mapping string keys to native Activity classes, filled once when the class loads; a
 * key that is not listed gives null.
 */
package net.synero.fzfp.config;

import android.app.Activity;

import java.util.HashMap;

import net.synero.signin.history.HistoryActivity;
import net.synero.signin.main.SigninActivity;

public class ActivityRegistry {
	public static HashMap<String, Class<? extends Activity>> activityMap = new HashMap<String, Class<? extends Activity>>();
	
	static {
		activityMap.put("native_0008l", SigninActivity.class);
		activityMap.put("native_0003h", HistoryActivity.class);
	}
}
