/*
 * A started service that runs continuous location updates and rebroadcasts each successful fix as
 * a ParamStore event. onStartCommand registers the service for events and starts the location
 * client; later start commands find the client already built and do nothing more. Each fix without
 * error is posted under the key MSG_ONLOCCHANGED with the location stored as AMAPLOCATION. An
 * event with the key MSG_STOP_LOCATION stops the service, and onDestroy then unregisters it and
 * releases the client.
 */
package net.synero.signin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import net.synero.signin.util.ParamStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationService extends Service implements AMapLocationListener {


    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;

    /**
     * 开始定位
     */
    private void startLocating() {
        // The null check means repeated start commands build and start the client and its options
        // only once per service instance.
        if (locationClient == null) {
            // 初始化
            locationClient = new AMapLocationClient(this);
            // 初始化定位参数
            clientOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置定位模式为高精度模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置是否需要显示地址信息
            clientOption.setNeedAddress(true);
            // 设置是否只定位一次
            clientOption.setOnceLocation(false);
            // 设置定位间隔,单位毫秒
            clientOption.setInterval(2000);
            // 设置定位参数
            locationClient.setLocationOption(clientOption);
            // 启动定位
            locationClient.startLocation();
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service is only used in started mode through
        // onStartCommand.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("TAG", "==================onDestroy");
        ParamStore.unregister(this);
        if (locationClient != null) {
            // 停止定位
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ParamStore event) {
        // Events with any other key are ignored; stopSelf leads to onDestroy, which stops and
        // releases the client.
        if (event.getKey().equals("MSG_STOP_LOCATION")) {
            stopSelf();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null result or a nonzero error code is dropped after logging the error text, so
        // subscribers only receive successful fixes.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            if (aMapLocation != null) {
                Log.e("TAG", aMapLocation.getErrorInfo());
            }
            return;
        }

        ParamStore paramStore = new ParamStore("MSG_ONLOCCHANGED");
        paramStore.put("AMAPLOCATION", aMapLocation);
        ParamStore.postEvent(paramStore);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //注册eventbus
        if (!ParamStore.isRegistered(this)) {
            // The isRegistered check avoids a second registration, since onStartCommand runs on
            // every start request.
            ParamStore.register(this);
        }
        startLocating();
        // Returns the default Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

}
