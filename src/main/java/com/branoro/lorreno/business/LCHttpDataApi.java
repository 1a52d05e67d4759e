/*
 * Wraps the backend's camera device endpoints as RxJava Observables. Each method builds a JSON
 * body, posts it through the shared Retrofit API service and usually maps the MSHomeResponse to a
 * simple value. getAccessToken stores the returned token in Business, and bindDevice reads it from
 * there, so the token call has to complete before binding. A failed JSON put is caught and printed
 * or ignored, so the request is still sent with the fields added so far. Map functions that read a
 * nested "data" object throw if it is absent, and the subscriber receives that as onError.
 */
package com.branoro.lorreno.business;

import android.text.TextUtils;
import android.util.Log;

import com.lorreno.opensdk.api.bean.BindDevice;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.util.JsonUtils;
import com.branoro.lorreno.business.entity.WifiListResponse;
import com.branoro.msmartsdk.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCHttpDataApi {

    /**
     * Business.request runs at once, on the calling thread, when bindDevice is called, because
     * Observable.just takes a value that is already computed. Subscribing only re-emits its error
     * code. The 5000 is the timeout passed to that request.
     */
    public static Observable<Integer> bindDevice(final String deviceId, final String code) {
        BindDevice bindDevice = new BindDevice();
        BindDevice.RequestData data = bindDevice.data;
        data.token = Business.getInstance().getToken();
        data.deviceId = deviceId;
        data.code = code;
        Log.e("*********WIRELESS: ", "Business:bindDevice()*********" + deviceId);
        return Observable.just(Business.getInstance().request(bindDevice, 5000)).map(new Function<Business.RetObject, Integer>() {
            @Override
            public Integer apply(Business.RetObject mRetObject) throws Exception {
                return mRetObject.mErrorCode;
            }
        });
    }

    /**
     * Reads userToken from the response's data JSON and saves it in Business as a side effect, so
     * later bindDevice calls use it.
     */
    public static Observable<String> getAccessToken(String houseId) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/user/token/get", params).map(new Function<MSHomeResponse, String>() {

            @Override
            public String apply(MSHomeResponse response) throws Exception {
                String token = new JSONObject(response.getData()).optString("userToken");
                Business.getInstance().setToken(token);
                return token;
            }
        });
    }


    /**
     * Registers the camera with fixed values: model "camera-lorreno", devType 0, devAppId 1005 and
     * msgId "0". The serial is sent both as sn and as identifier. The raw response is returned.
     */
    public static Observable<MSHomeResponse> addDeviceToCloud(String mHouseId, String deviceSerial, String deviceCode, String deviceName) {
        LogUtils.d("addDeviceToCloud deviceSerial" + deviceSerial);
        JSONObject params = new JSONObject();
        try {
            params.put("msgId", "0");
            params.put("houseId", mHouseId);
            JSONObject device = new JSONObject();
            device.put("devType", 0);
            device.put("model", "camera-lorreno");
            device.put("devName", deviceName);
            device.put("sn", deviceSerial);
            device.put("identifier", deviceSerial);
            device.put("code", deviceCode);
            device.put("devAppId", 1005);
            params.put("data", device);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("bindDevice:" + deviceSerial);

        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/bind", params);
    }

    /**
     * Identifies the camera by fixed model and serial, without a house ID. It emits true for any
     * response that arrives, so failures show up only as errors from the API call.
     */
    public static Observable<Boolean> deleteCamera(String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("modelId", "camera-lorreno");
            params.put("devCode", deviceSerial);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/del", params).flatMap(new Function<MSHomeResponse, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(MSHomeResponse response) throws Exception {
                return Observable.just(true);
            }
        });
    }

    /**
     * The times are sent as given; progress is sent under the key queryRange.
     */
    public static Observable<MSHomeResponse> queryCloudRecords(String houseId, String deviceSerial, String startTime, String endTime, String progress) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
            params.put("beginTime", startTime);
            params.put("endTime", endTime);
            params.put("queryRange", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/queryCloudRecords", params);
    }

    /**
     * The response's data holds another "data" string, which is parsed into a WifiListResponse.
     */
    public static Observable<WifiListResponse> getAroundWifiList(String houseId, String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/getWifiAround", params).map(new Function<MSHomeResponse, WifiListResponse>() {
            @Override
            public WifiListResponse apply(MSHomeResponse response) throws Exception {
                String dataJson = new JSONObject(response.getData()).optString("data");
                return JsonUtils.fromJson(dataJson, WifiListResponse.class);
            }
        });
    }

    /**
     * Sends the password in the request body. It emits 1 when the error code is 0, and 0 for any
     * other code.
     */
    public static Observable<Integer> connectWifi(String houseId, String deviceSerial, String ssid, String bssid, boolean linkEnable, String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
            params.put("ssid", ssid);
            params.put("bssid", bssid);
            params.put("linkEnable", linkEnable);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/controlDeviceWifi", params)
                .map(new Function<MSHomeResponse, Integer>() {
                    @Override
                    public Integer apply(MSHomeResponse response) throws Exception {
                        return response.getErrorCode() == 0 ? 1 : 0;
                    }
                });
    }

    /**
     * Emits data.onLine as an int; an absent field gives 0.
     */
    public static Observable<Integer> checkOnlineStatus(String houseId, String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/check/online", params)
                .map(new Function<MSHomeResponse, Integer>() {
                    @Override
                    public Integer apply(MSHomeResponse response) throws Exception {
                        int onLineStatus = new JSONObject(response.getData()).optJSONObject("data").optInt("onLine");
                        return onLineStatus;
                    }
                });
    }

    /**
     * Emits data.version from the device info response.
     */
    public static Observable<String> getDeviceVersion(String houseId, String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/getInfo", params)
                .map(new Function<MSHomeResponse, String>() {
                    @Override
                    public String apply(MSHomeResponse response) throws Exception {
                        return new JSONObject(response.getData()).optJSONObject("data").optString("version");
                    }
                });
    }

    /**
     * Always queries channel 0. It emits 1 when the direction is "reverse" and 0 otherwise, the
     * same encoding that rotateCamera takes.
     */
    public static Observable<Integer> getRotateStatus(String houseId, String deviceSerial, String status) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
            params.put("channelId", 0);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/frameReverseStatus", params)
                .map(new Function<MSHomeResponse, Integer>() {
                    @Override
                    public Integer apply(MSHomeResponse response) throws Exception {
                        String direction = new JSONObject(response.getData()).optJSONObject("data").optString("direction");
                        return TextUtils.equals("reverse", direction) ? 1 : 0;
                    }
                });
    }

    /**
     * enable 1 sends "reverse"; any other value sends "normal".
     */
    public static Observable<MSHomeResponse> rotateCamera(String houseId, String deviceSerial, int enable) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
            String direction = enable == 1 ? "reverse" : "normal";
            params.put("direction", direction);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/reverse", params);
    }

    /**
     * Returns the raw response; the caller reads the version details from it.
     */
    public static Observable<MSHomeResponse> checkUpdateVersion(String houseId, String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/deviceVersion", params);
    }

    /**
     * Encodes the two flags as one int: bound and owned gives 3, bound by someone else gives 1,
     * and not bound gives 5. A flag that is absent counts as false, so an empty data object gives
     * 5.
     */
    public static Observable<Integer> checkBindStatus(String houseId, String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/checkDeviceBindOrNot", params)
                .map(new Function<MSHomeResponse, Integer>() {
                    @Override
                    public Integer apply(MSHomeResponse response) throws Exception {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        JSONObject data = jsonObject.optJSONObject("data");
                        boolean isBind = data.optBoolean("isBind");
                        boolean isMine = data.optBoolean("isMine");
                        if (isBind && isMine) {
                            return 3;//绑定且是自己的摄像头
                        } else if (isBind) {
                            return 1;//绑定了
                        } else {
                            return 5;//未绑定
                        }
                    }
                });
    }

    /**
     * Emits 1 as soon as one rule is enabled, and 0 when none is or the list is empty. A missing
     * rules array makes the loop throw.
     */
    public static Observable<Integer> getMoveAlertStatus(String houseId, String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
            params.put("channelId", 0);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/getDeviceAlarmPlan", params)
                .map(new Function<MSHomeResponse, Integer>() {
                    @Override
                    public Integer apply(MSHomeResponse response) throws Exception {
                        JSONArray moveAlerts = new JSONObject(response.getData()).optJSONObject("data").optJSONArray("rules");
                        int status = 0;
                        for (int i = 0; i < moveAlerts.length(); i++) {
                            boolean enable = moveAlerts.optJSONObject(i).optBoolean("enable");
                            if (enable) {
                                status = 1;
                                break;
                            }
                        }
                        return status;
                    }
                });
    }

    /**
     * Always targets channel 0 and emits true for any response that arrives.
     */
    public static Observable<Boolean> modifyDeviceAlarmStatus(String houseId, String deviceSerial, boolean enable) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
            params.put("channelId", 0);
            params.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/modifyDeviceAlarmStatus", params)
                .flatMap(new Function<MSHomeResponse, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(MSHomeResponse response) throws Exception {
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Unlike the other status calls, this one reads status from the top level of the data JSON,
     * not from a nested data object; "on" gives 1.
     */
    public static Observable<Integer> getShieldStatus(String houseId, String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/cover/status", params)
                .map(new Function<MSHomeResponse, Integer>() {
                    @Override
                    public Integer apply(MSHomeResponse response) throws Exception {
                        String status = new JSONObject(response.getData()).optString("status");
                        return TextUtils.equals("on", status) ? 1 : 0;
                    }
                });
    }

    /**
     * action is sent as the int field enable.
     */
    public static Observable<MSHomeResponse> cameraCover(String houseId, String deviceSerial, int action) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
            params.put("enable", action);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/cover", params);
    }

    /**
     * Page size is fixed at 10 and type at "All"; pageNo is sent as pageIndex, so the caller moves
     * through results in steps of ten.
     */
    public static Observable<MSHomeResponse> queryLocalRecords(String houseId, String deviceSerial, int channelId, String startTime, String endTime, int pageNo) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
            params.put("channelId", channelId);
            params.put("beginTime", startTime);
            params.put("endTime", endTime);
            params.put("type", "All");
            params.put("pageIndex", pageNo);
            params.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/queryLocalRecords", params);
    }

    /**
     * Starts a device firmware upgrade and returns the raw response.
     */
    public static Observable<MSHomeResponse> upgradeVersion(String houseId, String deviceSerial) {
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
            params.put("deviceSerial", deviceSerial);
        } catch (JSONException e) {
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/lc/device/upgradeDevice", params);
    }
}
