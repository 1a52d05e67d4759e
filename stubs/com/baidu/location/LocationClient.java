/*
 * Stand-in for the Baidu Location SDK (com.baidu.location, not served by any registry). A plain
 * client with only the members the project calls: it reports the device's last known position
 * from Android's LocationManager (no address lookup, no Baidu cloud).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locateTask);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(locateTask);
        handler.post(locateTask);
        return 0;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        int type = BDLocation.TypeCriteriaException;
        try {
            if (lm != null) {
                Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (gps != null && (net == null || gps.getTime() >= net.getTime())) {
                    best = gps;
                    type = BDLocation.TypeGpsLocation;
                } else if (net != null) {
                    best = net;
                    type = BDLocation.TypeNetWorkLocation;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best != null) {
            result.setLatitude(best.getLatitude());
            result.setLongitude(best.getLongitude());
        }
        result.setLocType(type);
        return result;
    }
}
