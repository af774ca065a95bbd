package net.synero.fzfp.menu;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import net.synero.fzfp.R;
import net.synero.fzfp.base.BaseActivity;
import net.synero.fzfp.main.MainActivity;
import net.synero.fzfp.main.MenuAdapter;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.fzfp.web.WebActivity;
import net.synero.fzfp.widget.animation.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子菜单界面：以网格显示菜单项(menus_)下的子模块(APPNODE)
 */
public class MenuSonActivity extends BaseActivity implements MenuAdapter.OnMenuClickListener {

    /**
     * 全部模块配置(MODULES_ALL)
     */
    private JSONObject appConfig;

    @Override
    public void initData() {
        setContentView(R.layout.activity_main);
        try {
            appConfig = new JSONObject(PreferenceUtils.getPreference(this, "MODULES_ALL", "").toString());
        } catch (Exception e) {
            appConfig = new JSONObject();
        }
        // 由外部链接打开时，按编码在全部模块中查找该菜单项
        String urlId = getIntent().getStringExtra("URI_ID");
        if (!TextUtils.isEmpty(urlId)) {
            try {
                JSONObject node = WebActivity.findModuleConfig(this, urlId);
                if (node != null) {
                    moduleConfig = node;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initViews() {
        setTitle(moduleConfig.optString("APPNAME"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getToolbarTitleColor());
        int backgroundColor = getTitleBackgroundColor();
        toolbar.setBackgroundColor(backgroundColor);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(backgroundColor);
        }

        RecyclerView menuRecycler = (RecyclerView) findViewById(R.id.menuRec);
        menuRecycler.setItemAnimator(new DefaultItemAnimator());
        JSONObject appExt = appConfig.optJSONObject("APPEXT");
        int columnNum = appExt == null ? 2 : appExt.optInt("ColumnNum", 2);
        menuRecycler.setLayoutManager(new GridLayoutManager(this, columnNum));
        menuRecycler.setHasFixedSize(true);

        MenuAdapter menuAdapter = new MenuAdapter(buildVisibleChildren(appExt));
        menuAdapter.setOnMenuClickListener(this);
        menuRecycler.setAdapter(new AlphaInAnimationAdapter(menuAdapter));
    }

    @Override
    public void initPage(Bundle savedInstanceState) {
    }

    @Override
    public void onMenuClick(JSONObject item) {
        MainActivity.openMenuItem(this, item);
    }

    /**
     * 子模块中需要显示的项：与主菜单相同，APPSHOW为真，且开启CheckFilter时还须在用户模块(MODULES_SHOW)中
     */
    private JSONArray buildVisibleChildren(JSONObject appExt) {
        JSONArray visible = new JSONArray();
        JSONArray children = moduleConfig.optJSONArray("APPNODE");
        if (children == null) {
            return visible;
        }
        boolean checkFilter = appExt != null && appExt.optBoolean("CheckFilter");
        String modules = PreferenceUtils.getPreference(this, "MODULES_SHOW", "").toString();
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child != null && child.optBoolean("APPSHOW") && (!checkFilter || MainActivity.isModuleVisible(modules, child))) {
                visible.put(child);
            }
        }
        return visible;
    }
}
