// Stand-in for the AMap location SDK (com.amap.api.location, not served; it locates by the device):
// reads the platform LocationManager every interval and hands each fix to the listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceLookup;

import java.util.List;

/**
 * Each interval it takes the GPS provider's last fix, else the network provider's, and asks both
 * for updates meanwhile so their fixes stay fresh. With setNeedAddress(true) the address and place
 * name come from the geocoder (on a background thread). The listener hears on the main thread.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            locate();
            if (option.isOnceLocation()) {
                stopLocation();
            } else {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    /** Keeps the providers working; the fixes are read with getLastKnownLocation. */
    private final LocationListener keepAlive = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = locationManager();
        for (String provider : PROVIDERS) {
            try {
                if (manager != null && manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, option.getInterval(), 0, keepAlive,
                            Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: the fix is then missing and reported so
            }
        }
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        LocationManager manager = locationManager();
        if (manager != null) {
            manager.removeUpdates(keepAlive);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void locate() {
        Location fix = null;
        boolean denied = false;
        LocationManager manager = locationManager();
        for (String provider : PROVIDERS) {
            try {
                fix = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // the device has no such provider
            }
            if (fix != null) {
                break;
            }
        }
        if (fix == null) {
            deliver(denied
                    ? new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限")
                    : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "暂无定位结果"));
            return;
        }
        final AMapLocation location = new AMapLocation(fix);
        if (!option.isNeedAddress()) {
            deliver(location);
            return;
        }
        PlaceLookup.inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = PlaceLookup.addressesAt(context,
                            location.getLatitude(), location.getLongitude(), 1);
                    if (!found.isEmpty()) {
                        location.setAddress(PlaceLookup.addressText(found.get(0)));
                        location.setPoiName(PlaceLookup.placeName(found.get(0)));
                    }
                } catch (Exception e) {
                    // no address: the fix is still delivered
                }
                PlaceLookup.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(location);
                    }
                });
            }
        });
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (started || option.isOnceLocation()) {
            if (l != null) {
                l.onLocationChanged(location);
            }
        }
    }
}
