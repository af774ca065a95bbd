/*
 * Shows one sign-in history entry passed in the intent as an AVObject under DETAILDATA.
 * initListener reads the entry and its nested signinRecord object, fills the time, location, work
 * tip, person and responsible-user texts, then builds a read-only photo grid from the entry's
 * files array. Tapping a photo opens ShowImageActivity at that index with the full list.
 */
package net.synero.signin.main.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseActivity;
import net.synero.signin.showimage.ShowImageActivity;
import net.synero.signin.util2.DateUtils;

import org.json.JSONArray;

public class HistoryDetailActivity extends BaseActivity implements View.OnClickListener, PhotoAdapter.OnPhotoActionListener {

    private TextView personView;
    private PhotoAdapter photoAdapter;

    /**
     * Four-column grid; the adapter is created non-editable, so it shows no add tile and hides
     * delete buttons.
     */
    private void loadPhotos(AVObject avObject) {
        ArrayList<String> photos = parseFiles(avObject);
        RecyclerView pic = (RecyclerView) findViewById(R.id.recPhonto);
        pic.setHasFixedSize(true);
        pic.setLayoutManager(new GridLayoutManager(this, 4));

        photoAdapter = new PhotoAdapter(photos, false);
        photoAdapter.setListener(this);
        pic.setAdapter(photoAdapter);
    }

    /**
     * Joins place name and address with a full-width comma when both are present, else returns
     * whichever is non-empty; "Park" and "Main St" give "Park，Main St", an empty name gives "Main
     * St", and both empty give "".
     */
    private String buildLocation(AVObject signinRecord) {
        String poiName = signinRecord.getString("poiName");
        String address = signinRecord.getString("address");
        if (!TextUtils.isEmpty(poiName) && !TextUtils.isEmpty(address)) {
            return poiName + "，" + address;
        } else if (!TextUtils.isEmpty(address)) {
            return address;
        } else if (!TextUtils.isEmpty(poiName)) {
            return poiName;
        } else {
            return "";
        }
    }

    public ArrayList<String> parseFiles(AVObject avObject) {
        ArrayList<String> urls = new ArrayList<>();
        JSONArray ja = avObject.getJSONArray("files");
        // A missing files array gives a size of zero and so an empty list; each present entry is
        // read with optString.
        int size = ja == null ? 0 : ja.length();
        for (int i = 0; i < size; i++) {
            urls.add(ja.optString(i));
        }
        return urls;
    }

    @Override
    public void onDelete(int position, String url, ArrayList<String> photos) {
    }

    @Override
    public void onAddClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(int position, ArrayList<String> pathObjs) {
        Intent intent = new Intent(this, ShowImageActivity.class);
        // The viewer receives the whole list and the tapped index, so it can page through every
        // photo.
        intent.putStringArrayListExtra("FILELIST", pathObjs);
        intent.putExtra("POSITION", position);
        startActivity(intent);
    }

    @Override
    public void initView() {
        setContentView(R.layout.signin_activity_historydetail);
        personView = (TextView) findViewById(R.id.tvPerson);
        personView.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener() {
        AVObject avObject = getIntent().getParcelableExtra("DETAILDATA");
        // Time, place and user names come from this nested record; the work tip and person name
        // come from the outer entry.
        AVObject signinRecord = avObject.getAVObject("signinRecord");
        ((TextView) findViewById(R.id.tvTime)).setText(DateUtils.formatDate(signinRecord.getDate("signinTime"), "yyyy年MM月dd日 HH:mm"));
        ((TextView) findViewById(R.id.tvLocate)).setText(buildLocation(signinRecord));
        ((TextView) findViewById(R.id.tvWorkTip)).setText(avObject.getString("workTip"));
        ((TextView) findViewById(R.id.tvPerson)).setText(avObject.getString("aidedPersonName"));
        ((TextView) findViewById(R.id.tvDutyMan)).setText(signinRecord.getString("fullName") + "，" + signinRecord.getString("userName"));
        loadPhotos(avObject);
    }

}
