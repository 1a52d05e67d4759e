/*
 * Gives a callback the user's location as a JSON string after asking for fine and coarse location
 * permission. When the permission callback runs, a non-empty cached string from LocationInfoUtils
 * is returned at once. Otherwise a BaiduLocHelper request runs, and its JSON goes to the callback,
 * or an error carrying LOCATION_FAILED when it returns null.
 */
package com.branoro.libui.smart.lib.ui.location;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.branoro.libui.smart.lib.ui.utils.RxPermissionsUtils;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONObject;

public class UserLocationHelper {

    public static final String TAG = UserLocationHelper.class.getSimpleName();
    /**
     * The error code sent through MSmartErrorMessage when the location request returns no city.
     */
    public static final int LOCATION_FAILED = 123456;

    public static UserLocationHelper instance;

    /**
     * The instance is created lazily on the first call and then reused.
     */
    public static UserLocationHelper getInstance() {
        if (instance == null) {
            instance = new UserLocationHelper();
        }
        return instance;
    }


    /**
     * The lock covers only issuing the permission request; the result arrives later in the
     * permission callback, outside the lock.
     */
    public synchronized void startLocation(Activity activity, final MSmartDataCallback<String> callback) {
        RxPermissionsUtils.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new RxPermissionsUtils.RxPermissionCallback() {
            @Override
            public void call(boolean granted) {
                String locationInfo = LocationInfoUtils.getLocationInfo();
                LogUtils.d(TAG, "startLocation() locationInfo = " + locationInfo);
                // With a cached string but a null callback this falls through to else, so a new
                // fix still runs and refreshes the stored value.
                if (!TextUtils.isEmpty(locationInfo)
                        && null != callback) {
                    if (callback != null) {
                        callback.onComplete(locationInfo);
                    }
                } else {
                    BaiduLocHelper.getInstance(SDKContext.getInstance().getContext()).startLocation(new BaiduLocHelper.BaiduLocationListener() {
                        @Override
                        public void onReceiveLocation(JSONObject location) {
                            // Null means BaiduLocHelper found no city for the fix, and this is the
                            // only path that reports an error to the callback.
                            if (null != location) {
                                String locationInfo = location.toString();
                                if (null != callback) {
                                    callback.onComplete(locationInfo);
                                }
                            } else {
                                if (null != callback) {
                                    callback.onError(new MSmartErrorMessage(LOCATION_FAILED));
                                }
                            }
                        }
                    });
                }
            }


        });
    }

}
