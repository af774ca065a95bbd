/*
 * Sign-in screen that shows today's date, the current address on a fixed map and the sign-in time,
 * then hands these to UploadActivity. Location fixes and manual POI choices arrive as ParamStore
 * events on the main thread and overwrite the location field, which the buttons and the map tap
 * read. A person picked in PersonActivity is kept as JSON in personData and saved across
 * recreation. That JSON supplies the helper name, user id and project name sent with the upload.
 * Leaving for the upload or adjust screen, and destroying the activity, post a stop-location
 * event.
 */
package net.synero.signin.main.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.jaydenxiao.guider.HighLightGuideView;
import com.yanzhenjie.permission.PermissionListener;

import java.util.Date;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseAMapActivity;
import net.synero.signin.main.person.PersonActivity;
import net.synero.signin.main.upload.UploadActivity;
import net.synero.signin.service.LocationService;
import net.synero.signin.util.GuideStore;
import net.synero.signin.util.ParamStore;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.util2.DisplayUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninLocateActivity extends BaseAMapActivity implements View.OnClickListener {
    /**
     * Null until the first fix or POI choice; signing in is refused while it stays null.
     */
    private AMapLocation location = null;
    /**
     * True for an on-site sign-in, false for off-site; it chooses the title and is passed on as
     * "type" and "ISLOCATE".
     */
    private boolean localAddr = true;
    private TextView addressView;
    private TextView timeView;
    private TextView changeView;
    private TextView choiceView;
    private TextView signinView;
    private EditText helperView;
    // 当前的用户数据
    private JSONObject personData;

    // 获取工程名称
    private String getProjectName(JSONObject o) {
        // Keeps the text after the first '#' in the project's name, e.g. "12#Bridge" gives
        // "Bridge"; with no '#', indexOf returns -1, so the whole name is kept. A missing project
        // yields "".
        JSONObject proj = o.optJSONObject("project");
        String s = "";
        if (proj != null) {
            s = proj.optString("name");
            if (!TextUtils.isEmpty(s))
                s = s.substring(s.indexOf("#") + 1);
        }
        return s;
    }

    private void initViews() {
        // A missing extra defaults to on-site.
        localAddr = getIntent().getBooleanExtra("ISLOCALEADDR", true);

        // 签到时间
        timeView = (TextView) findViewById(R.id.tvTime);
        timeView.setText(DateUtils.formatDate(new Date(), "yyyy年MM月dd日"));

        // 地址
        addressView = (TextView) findViewById(R.id.tvAddr);
        addressView.setText("-");

        // 选择签到人
        choiceView = (TextView) findViewById(R.id.tvChoice);
        choiceView.setOnClickListener(this);

        // 协助签到人
        helperView = (EditText) findViewById(R.id.etHelper);

        // 签到按钮
        signinView = (TextView) findViewById(R.id.tvSignin);
        // The tag keeps the full date and minute from when the screen was built, and onClick sends
        // it as UPLOAD_TIME, so the upload time does not move if the user waits before tapping.
        signinView.setTag(DateUtils.formatDate(new Date(), "yyyy年MM月dd日 HH:mm"));
        signinView.setText(String.format(getString(R.string.signin_signin_text), DateUtils.formatDate(new Date(), "HH:mm")));
        signinView.setOnClickListener(this);

        // 重新选位
        changeView = (TextView) findViewById(R.id.tvChange);
        changeView.setOnClickListener(this);
        //如果现在还未进行过引导
        if (!GuideStore.isGuideShown(this, this.getClass().getName())) {
            HighLightGuideView.builder(this).addHighLightGuidView(changeView, R.mipmap.signin_guide_3).setMaskColor(getResources().getColor(R.color.mask_color)).show();
            //标示图片界面已经显示过
            GuideStore.markGuideShown(this, this.getClass().getName());
        }
    }

    @Override
    public void initView() {
        // 注册EventBus
        ParamStore.register(this);
        // initMap and initViews look up views in this layout, so it must be set first.
        setContentView(R.layout.signin_fragment_signin);

        // 初始化地图
        initMap();

        // 初始化界面
        initViews();
    }

    protected void initMap() {
        if (aMap == null) {
            // Takes the map from the layout's SupportMapFragment only when no map is held yet,
            // before the base setup runs.
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        }

        super.initMap();
        // Gestures are turned off after the base setup, keeping the map still for the user.
        uiSettings.setAllGesturesEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Needs helperView from initViews; a parse failure is only logged and personData stays
            // null.
            try {
                personData = new JSONObject(savedInstanceState.getString("PERSONDATA", ""));
                helperView.setText(personData.optString("subject"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initListener() {

        if (localAddr) {
            setTitle(getString(R.string.signin_locate));
        } else {
            setTitle(getString(R.string.signin_main_offsite));
        }

        // Request code 12 must match the checks in permissionListener, which receives the outcome
        // through onRequestPermissionsResult.
        requestPermission(12, getString(R.string.signin_common_location_perm_tips),
                new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
    }

    private void startLocationService() {
        // Starts LocationService only if it isn't already running.
        if (!DisplayUtil.isServiceRunning(this, LocationService.class.getName())) {
            startService(new Intent(this, LocationService.class));
        }
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode) {
            if (requestCode == 12) {
                startLocationService();
            }
        }

        @Override
        public void onFailed(int requestCode) {
            if (requestCode == 12) {
                // If the system would still show a rationale, a toast is enough; otherwise a
                // confirm dialog explains the denial.
                if (com.yanzhenjie.permission.AndPermission.getShouldShowRationalePermissions(SigninLocateActivity.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    showToast(getString(R.string.signin_common_perm_deny));
                } else {
                    showConfirmDialog(getString(R.string.signin_common_location_perm_deny_tips));
                }
            }
        }
    };

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 101 is the request code used when opening PersonActivity from tvChoice.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // 保存选择的用户数据
            try {
                // The picked person's "subject" fills the helper field; a bad JSON string is
                // logged and the previous personData is kept.
                personData = new JSONObject(intent.getStringExtra("PERSONDATA"));
                helperView.setText(personData.optString("subject"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvChoice) {
            // 选择用户
            startActivityForResult(new Intent(this, PersonActivity.class), 101);
        } else if (id == R.id.tvSignin) {
            // 签到
            if (location == null) {
                // Without a fix or chosen POI there is nothing to upload, so only a message is
                // shown.
                showMessageDialog(getString(R.string.signin_no_loc_info));
            } else {
                Intent intent = new Intent(this, UploadActivity.class);
                intent.putExtra("tname", helperView.getText() + "");
                intent.putExtra("addr", location.getAddress());
                // With no person picked, the area code is "" and the user id is -1.
                intent.putExtra("UPLOAD_AREACODE", personData == null ? "" : getProjectName(personData));
                intent.putExtra("tuid", personData == null ? -1 : personData.optInt("id"));
                intent.putExtra("lttd", location.getLatitude() + "");
                intent.putExtra("lgtd", location.getLongitude() + "");
                // Falls back to the street address when the location has no POI name, matching the
                // address label.
                intent.putExtra("poidName", TextUtils.isEmpty(location.getPoiName()) ? location.getAddress() : location.getPoiName());
                intent.putExtra("type", localAddr);
                intent.putExtra("UPLOAD_TIME", signinView.getTag().toString());
                startActivity(intent);
                // 取消定位
                ParamStore.postEvent(new ParamStore("MSG_STOP_LOCATION"));
            }
        }
        // 重新选择位置
        else if (id == R.id.tvChange) {
            // Opens the position adjuster at the current coordinates, or at 0.0, 0.0 when nothing
            // is known yet.
            Intent intent = new Intent(this, OffSiteAddrAdjustActivity.class);
            intent.putExtra("LTTD", location == null ? 0.0 : location.getLatitude());
            intent.putExtra("LGTD", location == null ? 0.0 : location.getLongitude());
            intent.putExtra("ISLOCATE", localAddr);
            startActivity(intent);
            // 取消定位
            ParamStore.postEvent(new ParamStore("MSG_STOP_LOCATION"));
        }
    }

    @Override
    protected void onDestroy() {
        // 停止定位
        ParamStore.postEvent(new ParamStore("MSG_STOP_LOCATION"));
        // 反注册EventBus
        ParamStore.unregister(this);
        super.onDestroy();
    }

    /**
     * 定位位置更新通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ParamStore eventArg) {
        // MSG_ONLOCCHANGED replaces location. MSG_SIGNIN_POSITION_UPDATE edits the existing object
        // in place, or a new one when no fix has come yet. Later sign-ins then send the chosen POI's
        // values.
        String key = eventArg.getKey();
        // Each fix replaces the object outright and recenters the map at DEFAULT_ZOOM_LEVEL.
        if (key.equals("MSG_ONLOCCHANGED")) {
            location = (AMapLocation) eventArg.get("AMAPLOCATION");
            // 移动到当前位置附近
            moveToLocationWithZoom(location.getLatitude(), location.getLongitude(), DEFAULT_ZOOM_LEVEL);
            addressView.setText(TextUtils.isEmpty(location.getPoiName()) ? location.getAddress() : location.getPoiName());
        } else if (key.equals("MSG_SIGNIN_POSITION_UPDATE")) {
            PoiItem poiItem = (PoiItem) eventArg.get("POIITEM");
            // A POI chosen before any fix creates a bare location so the setters below have an
            // object to fill.
            if (location == null) location = new AMapLocation("lbs");
            location.setLatitude(poiItem.getLatLonPoint().getLatitude());
            location.setLongitude(poiItem.getLatLonPoint().getLongitude());
            // The marker text is stripped from the title before it is shown and later sent as the
            // POI name.
            location.setPoiName(poiItem.getTitle().replace("[位置]", ""));
            location.setAddress(poiItem.getSnippet());

            moveToLocation(location.getLatitude(), location.getLongitude());
            addressView.setText(location.getPoiName());
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
        // Same hand-off as tvChange, but no stop-location event is posted here.
        Intent intent = new Intent(this, OffSiteAddrAdjustActivity.class);
        intent.putExtra("LTTD", location == null ? 0.0 : location.getLatitude());
        intent.putExtra("LGTD", location == null ? 0.0 : location.getLongitude());
        intent.putExtra("ISLOCATE", localAddr);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to AndPermission, which calls back into permissionListener.
        com.yanzhenjie.permission.AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a picked person is saved; initData parses it back.
        if (personData != null) {
            outState.putString("PERSONDATA", personData.toString());
        }
        super.onSaveInstanceState(outState);
    }
}
