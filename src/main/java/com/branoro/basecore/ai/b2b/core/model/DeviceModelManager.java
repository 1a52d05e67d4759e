/*
 * Singleton that builds the request for finding a device over the wide-area network and sends it
 * through the shared Retrofit ApiService. The caller gets the Observable and handles the
 * MSHomeResponse.
 */
package com.branoro.basecore.ai.b2b.core.model;

import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModelManager {

  public static DeviceModelManager sInstance;

  public static DeviceModelManager getInstance() {
    if (sInstance == null) {
      // The lock is taken on UserModelManager.class; the inner null check is what keeps a second
      // instance from being created.
      synchronized (UserModelManager.class) {
        if (sInstance == null) {
          sInstance = new DeviceModelManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * 广域网绑定设备
   * @Body { data: { randomCode: "xxxx"} }
   */
  public Observable<MSHomeResponse> findDeviceByWan(String sn8) {
    // A relative path; Retrofit resolves it against the base URL of the service that
    // RetrofitManager built.
    String url = "/appliance/rand/getid";
    JSONObject data = new JSONObject();
    try {
      JSONObject randomCode = new JSONObject();
      randomCode.put("randomCode", sn8);
      data.put("data", randomCode);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // With the RxJava adapter nothing is sent until the returned Observable is subscribed.
    return RetrofitManager.getInstance().getApiService().post(url, data);
  }
}
