/*
 * Wraps the Baidu location SDK's LocationClient as a process-wide singleton that delivers one
 * result per request. startLocation stops any running session, queues the caller's listener,
 * registers the one shared BDLocationListener and starts the client. That listener copies the fix
 * into the shared LocationInfo, builds a JSON object when a city is present and saves it through
 * LocationInfoUtils, passes the object or null to every queued listener, clears the queue and
 * stops the client. mLocationInfo.status records progress and decides whether stopLocation really
 * stops the client. The turnOption methods retune the shared option for a city lookup or for map
 * updates.
 */
package com.branoro.libui.smart.lib.ui.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocHelper {

    public static final String TAG = BaiduLocHelper.class.getSimpleName();

    public LocationInfo mLocationInfo;

    public LocationClient mLocationClient;

    public static BaiduLocHelper sInstance;

    /**
     * True in city mode; only then does startLocation mark the status as LOCATING.
     */
    public boolean mIsTurnCity;

    public LocationClientOption mOption;
    /**
     * A copy-on-write list lets the callback iterate a snapshot, so a listener added by
     * startLocation during delivery does not disturb the loop.
     */
    public CopyOnWriteArrayList<BaiduLocationListener> mLocationListenerList = new CopyOnWriteArrayList<>();

    /**
     * Only the first call's Context is used, to build the client; later calls get the same
     * instance and ignore ctx.
     */
    public static synchronized BaiduLocHelper getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new BaiduLocHelper();
            sInstance.init(ctx);
        }
        return sInstance;
    }

    public BaiduLocHelper() {
        mIsTurnCity = true;

    }

    private void init(Context ctx) {
        Log.d(TAG, "百度地图  init");
        mLocationClient = new LocationClient(ctx);
        // The call fills mOption as a side effect; its return value is not needed here.
        if (mOption == null) {
            getDefaultLocationClientOption();
        }
        mLocationClient.setLocOption(mOption);

        mLocationInfo = new LocationInfo();
    }


    private LocationClientOption getDefaultLocationClientOption() {

        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationMode.Hight_Accuracy);
            mOption.setCoorType("bd09ll");
            // Asks for a fix every 1000 ms until stopped; turnOptionForCity sets this to 0 and
            // turnOptionForMap to 5000.
            mOption.setScanSpan(1000);
            mOption.setIsNeedAddress(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setNeedDeviceDirect(false);
            mOption.setLocationNotify(false);
            mOption.setIgnoreKillProcess(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setIsNeedLocationPoiList(false);
            mOption.SetIgnoreCacheException(false);
        }
        return mOption;
    }


    public void startLocation(BaiduLocationListener listener) {
        if (mLocationClient == null) {
            return;
        }
        if (mLocationInfo == null) {
            mLocationInfo = new LocationInfo();
        }
        // Stopping first unregisters the shared listener, so registering it again below does not
        // register it twice. On the very first call the status is still NO_LOCATION, so
        // stopLocation does nothing.
        stopLocation();
        mLocationListenerList.add(listener);
        // Only city mode sets LOCATING. In map mode the status keeps its previous value, and that
        // value decides whether stopLocation later stops the client.
        if (mIsTurnCity) {
            mLocationInfo.status = LocationInfo.LOCATING;
        }
        mLocationClient.registerLocationListener(locationListener);
        mLocationClient.start();
        mLocationClient.requestLocation();
        Log.d(TAG, "百度地图开始定位，" + "baidu " + "startLocation");
    }

    public BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

            Log.d(TAG, "LocType = " + (location != null ? location.getLocType() : null));
            // A null location or a server-error type goes to the else branch. Every other type,
            // network and criteria exceptions included, comes here and is judged only by whether a
            // city name is present.
            if (null != location && location.getLocType()
                    != BDLocation.TypeServerError) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("\nerror code : ");
                sb.append(location.getLocType());
                sb.append("\ncity : ");
                sb.append(location.getCity());
                sb.append("\nDistrict : ");
                sb.append(location.getDistrict());
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append("\ngps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append("\n网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    sb.append("\n离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\n服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\n网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\n无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }

                Log.d(TAG, "百度监听器内部定位完成! " + "\n定位信息为" + sb.toString());

                // Both string and double forms of the coordinates are kept, filled from the same
                // fix.
                mLocationInfo.latitude = String.valueOf(location.getLatitude());
                mLocationInfo.longitude = String.valueOf(location.getLongitude());

                mLocationInfo.dLatitude = location.getLatitude();
                mLocationInfo.dLongitude =  location.getLongitude();

                mLocationInfo.provincename = location.getProvince();
                mLocationInfo.cityname = location.getCity();
                mLocationInfo.district = location.getDistrict();

                try {
                    JSONObject obj = null;
                    String city = location.getCity();
                    // A non-empty city is the success test. For example, a fix with coordinates
                    // but no city sets LOCATION_FAIL, and every queued listener receives null.
                    if (!TextUtils.isEmpty(city)) {
                        obj = new JSONObject();
                        obj.put("provinceName", location.getProvince());
                        obj.put("cityName", city);
                        obj.put("cityCode", location.getCityCode());
                        obj.put("regionName", location.getDistrict());
                        obj.put("latitude", location.getLatitude());
                        obj.put("longitude", location.getLongitude());
                        mLocationInfo.status = LocationInfo.LOCATION_SUCCESS;
                        // This saved string is what UserLocationHelper later hands back from the
                        // cache without asking for a new fix.
                        LocationInfoUtils.setLocationInfo(obj.toString());
                    } else {
                        mLocationInfo.status = LocationInfo.LOCATION_FAIL;
                    }

                    for (BaiduLocationListener listener : mLocationListenerList) {
                        listener.onReceiveLocation(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLocationInfo.status = LocationInfo.LOCATION_FAIL;
                }

            } else {
                mLocationInfo.status = LocationInfo.LOCATION_FAIL;
            }
            // Listeners are one-shot and are cleared after each result. On the failure branch and
            // on JSONException they are dropped here without being called.
            mLocationListenerList.clear();
            Log.d(TAG, "定位成功，结果为：" + mLocationInfo.toString());

            // The status is now SUCCESS or FAIL, so the stop guard passes and the client is
            // stopped after its first result.
            stopLocation();
        }

    };


    public interface BaiduLocationListener {
        void onReceiveLocation(JSONObject location);
    }

    /**
     * Needs mLocationInfo to be non-null, which init ensures. NO_LOCATION means nothing has
     * started, so the client is left alone.
     */
    public void stopLocation() {
        if (mLocationClient == null) {
            return;
        }
        if (mLocationInfo.status != LocationInfo.NO_LOCATION) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
            Log.d(TAG, "定位正常停止");
        }
    }


    public void turnOptionForCity() {
        mIsTurnCity = true;
        // A scan span of 0 replaces the 1000 ms default. This method and turnOptionForMap assume
        // getInstance has already run, since they use mOption and mLocationClient directly.
        mOption.setScanSpan(0);
        mOption.setLocationMode(LocationMode.Hight_Accuracy);
        mOption.setIsNeedAddress(true);
        mOption.setIsNeedLocationDescribe(true);
        mOption.setNeedDeviceDirect(false);
        mOption.setLocationNotify(false);
        mOption.setIsNeedLocationDescribe(true);
        mLocationClient.setLocOption(mOption);
    }


    public void turnOptionForMap() {
        mIsTurnCity = false;
        mOption.setScanSpan(5000);
        mOption.setLocationMode(LocationMode.Hight_Accuracy);
        mOption.setIsNeedAddress(false);
        mOption.setIsNeedLocationDescribe(false);
        mOption.setNeedDeviceDirect(false);
        mOption.setLocationNotify(true);
        mOption.setIsNeedLocationDescribe(false);
        // Map mode: a 5000 ms scan span, no address or description, and location notify on. The
        // three auto-notify arguments are passed to the SDK unchanged.
        mOption.setOpenAutoNotifyMode(60000, 200, LocationClientOption.LOC_SENSITIVITY_HIGHT);
        mLocationClient.setLocOption(mOption);
    }


}
