/*
 * Lets the user pick an area by walking down a hierarchy loaded level by level from a web API.
 * Each level gets its own tab, and history keeps that level's filtered list at the tab's index.
 * Tapping a row names the current tab and loads that area's children, which adds a new placeholder
 * tab. Selecting an earlier tab drops the deeper tabs. A level with at most one usable entry, or a
 * tap on an entry flagged "issub", confirms the choice by clicking the sure button. getSelected
 * and getAddress then report the result.
 */
package net.synero.signin.widget.dialog.addrchoice;

import okhttp3.Call;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import net.synero.shzh.signin.R;
import net.synero.signin.widget.decoration.DividerItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrChoiceDialog extends BottomBaseDialog<AddrChoiceDialog> implements AddrAdapter.OnAddressSelectedListener {

    /**
     * These are the id prefixes isSupportedArea accepts.
     */
    public static final String[] AREA_CODES = new String[]{
            "350121", "350122", "350123", "350124", "350125"
    };

    private TabLayout tabLayout;
    private AddrAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Holds one area list per tab at the same index. addAreas and tabSelectedListener always add
     * or remove entries together with tabs, so that history.get(tab position) stays valid.
     */
    private ArrayList<JSONArray> history = new ArrayList<>();
    private boolean loading = false;
    private View.OnClickListener clickListener;
    private ImageView sureButton;
    private JSONObject selected;

    public AddrChoiceDialog(Context context) {
        super(context);
    }

    private void loadAreas(String id) {
        // loading stays true until the onAfter(int) override below clears it. While it is true, taps
        // only rename the tab.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        String urlTemplate = "http://api.example/api/v1/basic/areas?id=@ID@&read_sub=true&read_current=true";
        // The @ID@ placeholder in the template is replaced by the area id, and the request is
        // tagged with this dialog.
        String url = urlTemplate.replace("@ID@", id);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(mContext, R.string.signin_common_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // If the "data" field is missing, areas is null, and addAreas treats that as a
                    // level with nothing to choose, so the choice is confirmed.
                    JSONArray areas = json.optJSONArray("data");
                    addAreas(areas);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.signin_common_dataparse_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A filtered level with zero or one entries has nothing to choose from, so the choice is
     * confirmed as if the user had tapped the sure button. A level whose JSON text is already in
     * history is ignored, which keeps a repeated load from adding a duplicate tab.
     */
    private void addAreas(JSONArray areas) {
        areas = filterAreas(areas);
        if (areas == null || areas.length() <= 1) {
            sureButton.performClick();
        } else {
            if (!isInHistory(areas)) {
                history.add(areas);
                adapter.setAreas(areas);
                addTab();
            }
        }
    }

    /**
     * Returns true when the id starts with any listed prefix or equals "350100". For example,
     * "350122001" passes and "350200" fails.
     */
    private boolean isSupportedArea(String areaId) {
        boolean result = false;
        String[] codes = AREA_CODES;
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            if (areaId.startsWith(code) || areaId.equals("350100")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Compares levels by their full JSON text, so the same entries in the same order count as
     * equal.
     */
    private boolean isInHistory(JSONArray areas) {
        boolean in = false;

        int N = history.size();
        for (int i = 0; i < N; i++) {
            JSONArray one = history.get(i);
            if (areas.toString().equals(one.toString())) {
                in = true;
                break;
            }
        }
        return in;
    }

    /**
     * When the name ends with one of the listed endings, this appends 全 followed by that ending,
     * checking the endings in order. For example, "X市" becomes "X市全市". Any other name is returned
     * unchanged.
     */
    private String appendAllSuffix(String s) {
        if (s.endsWith("省")) {
            s += "全省";
        } else if (s.endsWith("市")) {
            s += "全市";
        } else if (s.endsWith("区")) {
            s += "全区";
        } else if (s.endsWith("街道")) {
            s += "全街道";
        } else if (s.endsWith("县")) {
            s += "全县";
        } else if (s.endsWith("镇")) {
            s += "全镇";
        } else if (s.endsWith("乡")) {
            s += "全乡";
        } else if (s.endsWith("社区")) {
            s += "全社区";
        }
        return s;
    }

    /**
     * A null input stays null. Entries are kept only when lat and lng are both non-zero and the id
     * is supported. Only the input's first entry, and only if it is kept, is renamed and flagged
     * "issub", so tapping it confirms instead of loading a deeper level.
     */
    private JSONArray filterAreas(JSONArray origin) {
        JSONArray result = new JSONArray();
        if (origin == null) {
            result = null;
        } else {
            int N = origin.length();
            for (int i = 0; i < N; i++) {
                JSONObject area = origin.optJSONObject(i);
                double lat = area.optDouble("lat");
                double lng = area.optDouble("lng");
                if (lat != 0 && lng != 0) {
                    String areaId = area.optString("id");
                    if (isSupportedArea(areaId)) {
                        if (i == 0) {
                            try {
                                String name = area.optString("name");
                                name = appendAllSuffix(name);
                                area.put("name", name);
                                area.put("issub", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        result.put(area);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The new tab starts with the placeholder text, and onAddressSelected renames it once a row is
     * picked.
     */
    private void addTab() {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.signin_addr_choice);
        tabLayout.addTab(tab);
        selectLastTabOnLayout();
    }

    /**
     * Selection waits for the next layout pass that has tabs. The layout listener then removes
     * itself, so it acts once per call. Selecting the tab fires tabSelectedListener, which shows
     * the last list in history.
     */
    private void selectLastTabOnLayout() {
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int N = tabLayout.getTabCount();
                if (N > 0) {
                    TabLayout.Tab tab = tabLayout.getTabAt(N - 1);
                    tab.select();
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }


    /**
     * The cancel and sure listeners are attached only if setClickListener was called before the
     * view was created. The adapter starts with an empty list until the first load arrives.
     */
    @Override
    public View onCreateView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.signin_dialog_addr_choice, null, false);
        sureButton = (ImageView) view.findViewById(R.id.imgSure);
        if (clickListener != null) {
            view.findViewById(R.id.imgCancel).setOnClickListener(clickListener);
            sureButton.setOnClickListener(clickListener);
        }
        tabLayout = (TabLayout) view.findViewById(R.id.navTab);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recAddr);
        LinearLayoutManager layoutManger = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration decoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.drawable.signin_divider_recview);
        recyclerView.addItemDecoration(decoration);

        adapter = new AddrAdapter(null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Starts at the root id, and its response fills the first tab.
     */
    @Override
    public void setUiBeforShow() {
        loadAreas("350100");
    }

    public JSONObject getSelected() {
        return selected;
    }

    /**
     * Joins the names of the last two named tabs and skips the placeholder. For example, with 4
     * tabs where the last still shows the placeholder, n = 1 and the names of tabs 1 and 2 are
     * joined. With 4 named tabs, n = 2 and tabs 2 and 3 are joined.
     */
    public String getAddress() {
        int N = tabLayout.getTabCount();

        int n = N > 2 ? N - 2 : 0;
        String lastTabName = "" + tabLayout.getTabAt(N - 1).getText();
        String choice = getContext().getResources().getString(R.string.signin_addr_choice);
        if (lastTabName.equals(choice)) {
            n = N > 3 ? N - 3 : 0;
        }
        String address = "";
        for (int i = n; i < N; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            String tabName = "" + tab.getText();
            if (!tabName.equals(getContext().getResources().getString(R.string.signin_addr_choice))) {
                address += tabLayout.getTabAt(i).getText();
            }
        }
        return address;
    }

    /**
     * An "issub" entry confirms the choice at once. Any other entry renames the last tab and loads
     * its children, unless a load is already running. The response then adds the next placeholder
     * tab.
     */
    @Override
    public void onAddressSelected(JSONObject area) {
        this.selected = area;
        if (area.optBoolean("issub")) {
            sureButton.performClick();
        } else {
            TabLayout.Tab last = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
            last.setText(area.optString("name"));
            if (!loading) {
                loadAreas(area.optString("id"));
            }
        }
    }

    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int index = tab.getPosition();
            // Picking an earlier tab removes every later tab and its history entry. For example,
            // picking tab 1 of 4 removes tabs 3 and 2, and then history.get(1) is shown again.
            if (index < tabLayout.getTabCount() - 1) {
                while (index != tabLayout.getTabCount() - 1) {
                    tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
                    history.remove(history.size() - 1);
                }
            }
            JSONArray areas = history.get(index);
            adapter.setAreas(areas);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

}
