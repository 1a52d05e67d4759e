/*
 * Stand-in for the Baidu Location SDK's LocationClient (com.baidu.lbsyun:BaiduMapSDK_Location, not
 * served here). Baidu's location service is not in this build; the stand-in asks the framework's
 * LocationManager instead (network provider first, GPS for Device_Sensors or when it is the only one)
 * and fills the address with the framework's Geocoder. Coordinates are the device's WGS-84 ones,
 * whatever coordinate type was asked for. Without permission or provider it reports
 * TypeCriteriaException. Results arrive on the main thread.
 */
package com.baidu.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener frameworkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        started = true;
        String provider = provider();
        if (provider != null && option.scanSpan >= 1000) {
            manager.requestLocationUpdates(provider, option.scanSpan, 0, frameworkListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        started = false;
        if (manager != null) manager.removeUpdates(frameworkListener);
    }

    public boolean isStarted() {
        return started;
    }

    /** One fix for the registered listeners. */
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        if (!started) return;
        String provider = provider();
        if (provider == null) {
            BDLocation failed = new BDLocation();
            failed.setLocType(BDLocation.TypeCriteriaException);
            post(failed);
            return;
        }
        manager.requestSingleUpdate(provider, frameworkListener, Looper.getMainLooper());
    }

    private String provider() {
        if (manager == null) return null;
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean network = coarse && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (option.mode == LocationClientOption.LocationMode.Device_Sensors) {
            return gps ? LocationManager.GPS_PROVIDER : null;
        }
        if (network) return LocationManager.NETWORK_PROVIDER;
        if (option.mode == LocationClientOption.LocationMode.Hight_Accuracy && gps) return LocationManager.GPS_PROVIDER;
        return null;
    }

    private boolean granted(String permission) {
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(final Location fix) {
        final BDLocation result = new BDLocation();
        result.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLatitude(fix.getLatitude());
        result.setLongitude(fix.getLongitude());
        if (!option.needAddress || !Geocoder.isPresent()) {
            post(result);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        result.setProvince(address.getAdminArea());
                        result.setCity(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
                        result.setDistrict(address.getSubLocality());
                        result.setCityCode(address.getPostalCode());
                    }
                } catch (Exception e) {
                    // the fix is still delivered, without an address
                }
                post(result);
            }
        }, "bdlocation-geocode").start();
    }

    private void post(final BDLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) listener.onReceiveLocation(location);
            }
        });
    }
}
