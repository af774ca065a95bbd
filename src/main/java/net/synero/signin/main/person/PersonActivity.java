/*
 * Shows a list of person records fetched as JSON from a remote issue query and returns the tapped
 * one to the calling screen as its result. initView builds the list, the loading dialog and the
 * update-time label before initListener calls loadPersonData. loadPersonData reuses the JSON
 * cached in preferences when it was stored for the current username and otherwise calls
 * requestPersonData. A successful request replaces the adapter's data and rewrites the cached
 * list, the timestamp and the owning username together, so the next launch can take the cached
 * path. The toolbar refresh item always forces a new request.
 */
package net.synero.signin.main.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseActivity;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.util2.PreferenceUtils;
import net.synero.signin.widget.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, PersonAdapter.OnPersonClickListener {
    /**
     * Shared by loadPersonData and the response callback, which both hand it a new array through
     * setData.
     */
    private PersonAdapter adapter;
    /**
     * The array last shown; it becomes null when a response has no "issues" array.
     */
    private JSONArray personData;
    private LoadingDialog loadingDialog;
    private TextView updateTimeView;

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recPerson);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Starts with no data, and getItemCount reports 0 for null until setData is called.
        adapter = new PersonAdapter(null);
        adapter.setOnPersonClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadPersonData() {
        try {
            // The cached list is only reused when it was loaded for the current user
            if (PreferenceUtils.getPreference(this, "PERSON_UPDATE_USERNAME", "").toString()
                    .equals(PreferenceUtils.getPreference(this, "USERNAME", "").toString())) {
                // Prefixing "" turns the stored value into a String whatever type getPreference
                // returns.
                String data = "" + PreferenceUtils.getPreference(this, "PERSON_DATA", "");
                // An empty or malformed cached string makes JSONArray throw, and the catch below
                // turns that into a network request.
                personData = new JSONArray(data);
                adapter.setData(personData);
                // The cast expects the Long written by the response callback; the 0L default only
                // applies when no time is stored.
                updateTimeView.setText(String.format(getString(R.string.signin_person_update_time),
                        DateUtils.formatDate(new Date((Long) PreferenceUtils.getPreference(this, "PERSON_UPDATE_TIME", 0l)),
                                "yyyy年MM月dd日")));
            } else
                requestPersonData();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure on the cached path, whether a parse error or a failed cast, falls back
            // to fetching.
            requestPersonData();
        }
    }

    public void requestPersonData() {
        // Shown before the request is sent and cancelled in onAfter.
        loadingDialog.show();
        // Built from the stored credentials, so for user "a" and password "b" the pair is "a:b".
        // It is then Base64-encoded without line breaks, as the Basic header value requires.
        String userPass = PreferenceUtils.getPreference(this, "USERNAME", "") + ":" + PreferenceUtils.getPreference(this, "PASSWORD", "");
        String auth = "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);

        // tag(this) marks the request with this activity as its tag.
        OkHttpUtils.get().tag(this)
                .url("http://issues.example:8003/grid/issues.json?query_id=156")
                .addHeader("Authorization", auth)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // onAfter runs once the request finishes, so the dialog closes after both
                        // success and error.
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception error, int id) {
                        showToast(getString(R.string.signin_common_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // optJSONArray gives null when "issues" is missing or isn't an array,
                            // and that empties the list.
                            personData = responseObj.optJSONArray("issues");
                            adapter.setData(personData);

                            // A null list is cached as "". The next loadPersonData then fails to
                            // parse it and refetches.
                            PreferenceUtils.putPreference(PersonActivity.this, "PERSON_DATA", (personData == null) ? "" : personData.toString());
                            PreferenceUtils.putPreference(PersonActivity.this, "PERSON_UPDATE_TIME", new Date().getTime());
                            // Records which user the cache belongs to; loadPersonData compares it
                            // with USERNAME before trusting PERSON_DATA.
                            PreferenceUtils.putPreference(PersonActivity.this, "PERSON_UPDATE_USERNAME", PreferenceUtils.getPreference(PersonActivity.this, "USERNAME", "").toString());

                            updateTimeView.setText(String.format(getString(R.string.signin_person_update_time),
                                    DateUtils.formatDate(new Date(), "yyyy年MM月dd日")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body that isn't a JSON object throws before anything changes, so
                            // the shown list and the cache stay as they were.
                            showToast(getString(R.string.signin_common_dataparse_error));
                        }
                    }
                });
    }

    @Override
    public void onPersonClick(JSONObject personItem) {
        Intent intent = new Intent();
        // The chosen item travels to the caller as its JSON text under "PERSONDATA".
        intent.putExtra("PERSONDATA", personItem.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initView() {
        setContentView(R.layout.signin_activity_person);
        initRecyclerView();
        loadingDialog = new LoadingDialog(this);
        updateTimeView = (TextView) findViewById(R.id.tvUpdateTime);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
        toolbar.setOnMenuItemClickListener(this);
        // Loading starts here, after initView has created the adapter, the dialog and the label it
        // writes to.
        loadPersonData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.signin_menu_person, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before initView created the dialog.
        if (loadingDialog != null)
            loadingDialog.release();
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.item_refresh) {
            requestPersonData();
        }
        // Every item is reported as handled, including items other than refresh.
        return true;
    }
}
