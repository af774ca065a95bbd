/*
 * Opens the web module named by the intent's URI_ID in this activity's WebView. The id is matched
 * against a module tree cached as JSON in preferences. The matching node supplies the URL, with
 * stored credentials filled in, and the toolbar title. initData must run first, because it assigns
 * the webView that initViews loads into.
 */
package net.synero.fzfp.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import net.synero.fzfp.R;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.fzfp.base.BaseWebActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseWebActivity {
    @Override public void initData() {
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override public void initViews() {
        String urlId = getIntent().getStringExtra("URI_ID");
        if (!TextUtils.isEmpty(urlId)) {
            try {
                // A JSONException leaves moduleConfig unassigned and is only logged.
                moduleConfig = findModuleConfig(this, urlId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An id that matches no node shows a message and closes the activity before anything
            // is loaded.
            if (moduleConfig == null) {
                showToast(getString(R.string.menuson_not_recognize));
                finish();
                return;
            }
        }
        // Every occurrence of each placeholder is replaced, with empty text when the preference is
        // unset.
        String apurl = moduleConfig.optString("APPURL")
                .replace("@username@", PreferenceUtils.getPreference(this, "USERNAME", "").toString())
                .replace("@password@", PreferenceUtils.getPreference(this, "PASSWORD", "").toString());
        webView.loadUrl(apurl);

        setTitle(moduleConfig.optString("APPNAME"));
        toolbar.setTitleTextColor(getToolbarTitleColor());
        int backgroudcolor = getTitleBackgroundColor();
        toolbar.setBackgroundColor(backgroudcolor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(backgroudcolor);
        }
    }

    // Searches the module tree for the node whose APPCODE, without its type prefix, equals the code
    private static JSONObject findMenuByCode(JSONObject json, String code) {
        // replace strips each prefix wherever it appears, so "web_12" and "native_12" both match
        // code "12". A node is tested before its APPNODE children, and the first match in
        // depth-first order wins.
        if (json.optString("APPCODE").replace("web_", "").replace("menus_", "").replace("native_", "").equals(code)) {
            return json;
        }
        JSONArray list = json.optJSONArray("APPNODE");
        if (list != null) {
            for (int i = 0, size = list.length(); i < size; i++) {
                JSONObject tmp = findMenuByCode(list.optJSONObject(i), code);
                if (tmp != null) {
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Parses the stored JSON on every call and returns the first match among the APPS entries in
     * order, or null. An unset preference yields an empty string, which fails to parse and throws
     * the declared exception.
     */
    public static JSONObject findModuleConfig(Context context, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject(
                PreferenceUtils.getPreference(context, "MODULES_ALL", "").toString());

        JSONArray list = jsonObject.optJSONArray("APPS");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject tmp = findMenuByCode(list.optJSONObject(i), id);
                if (tmp != null) {
                    return tmp;
                }
            }
        }
        return null;
    }

    @Override public void onBackPressed() {
        // Back walks through the page's own history before closing the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
