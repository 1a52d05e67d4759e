/*
 * Singleton client for a cloud open API: it holds an account token, POSTs a JSON body naming the
 * method and its params, and flattens the reply into a RetObject. Binding and channel listing both
 * go through the package-level request, which never throws; getChannelList wraps it in an
 * Observable that fails on a nonzero code and otherwise collects one ChannelInfo per channel of
 * every device.
 */
package com.branoro.lorreno.business;

import android.text.TextUtils;

import com.branoro.lorreno.business.entity.ChannelInfo;
import com.lorreno.opensdk.api.bean.BindDevice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 乐橙开放平台（Lechange cloud）访问入口：保存账号 token，按方法名向开放平台发请求。
 * 开放平台地址取自系统属性 {@value #OPENAPI_URL_PROPERTY}；未设置时请求返回错误码 -1。
 */
public class Business {
    public static final String OPENAPI_URL_PROPERTY = "lorreno.openapi.url";
    public static final int ERROR_NO_SERVER = -1;
    public static final int ERROR_NETWORK = -2;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static Business instance;

    /**
     * Starts empty; getChannelList sends whatever is set when the Observable runs, not when it is
     * created.
     */
    private String token = "";

    /**
     * 一次请求的结果：mErrorCode 0 为成功，resp 为返回的 result.data
     */
    public static class RetObject {
        public int mErrorCode;
        public String mMsg;
        public JSONObject resp;
    }

    public static synchronized Business getInstance() {
        if (instance == null) {
            instance = new Business();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public RetObject request(BindDevice bindDevice, int timeout) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", bindDevice.data.token);
            params.put("deviceId", bindDevice.data.deviceId);
            params.put("code", bindDevice.data.code);
        } catch (Exception e) {
            // put 只在 key 为 null 时抛出
        }
        // BindDevice supplies both the method name and the token, so the stored token is not used
        // here.
        return request(BindDevice.METHOD, params, timeout);
    }

    /**
     * 账号下所有设备的通道
     */
    public Observable<List<ChannelInfo>> getChannelList() {
        // fromCallable defers the blocking HTTP call until subscription and runs it on whichever
        // scheduler the subscriber uses.
        return Observable.fromCallable(() -> {
            JSONObject params = new JSONObject();
            params.put("token", token);
            RetObject ret = request("deviceList", params, 5000);
            if (ret.mErrorCode != 0) {
                // A nonzero code, including -1 when no server is set, reaches subscribers as
                // onError with the message.
                throw new Exception(ret.mMsg);
            }
            List<ChannelInfo> channels = new ArrayList<>();
            JSONArray devices = ret.resp != null ? ret.resp.optJSONArray("devices") : null;
            if (devices != null) {
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    JSONArray deviceChannels = device.optJSONArray("channels");
                    int count = deviceChannels != null ? deviceChannels.length() : 0;
                    for (int c = 0; c < count; c++) {
                        // A missing channelId falls back to the channel's index, e.g. the third
                        // entry without one becomes channel 2.
                        channels.add(new ChannelInfo(device.optString("deviceId"),
                                deviceChannels.getJSONObject(c).optInt("channelId", c)));
                    }
                }
            }
            return channels;
        });
    }

    /**
     * 开放平台请求格式：POST {"params":{...},"method":"..."}，返回 {"result":{"code":"0","msg":"","data":{}}}
     */
    RetObject request(String method, JSONObject params, int timeout) {
        RetObject ret = new RetObject();
        // Read on every call, so setting the system property later takes effect for the next
        // request.
        String baseUrl = System.getProperty(OPENAPI_URL_PROPERTY);
        if (TextUtils.isEmpty(baseUrl)) {
            ret.mErrorCode = ERROR_NO_SERVER;
            ret.mMsg = "Lechange open API address is not set";
            return ret;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("method", method);
            body.put("params", params);
            // A new client per call applies this call's timeout to both connect and read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(baseUrl.endsWith("/") ? baseUrl + method : baseUrl + "/" + method)
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            // try-with-resources closes the response and releases the connection on every path.
            try (Response response = client.newCall(request).execute()) {
                JSONObject result = new JSONObject(response.body() != null ? response.body().string() : "{}")
                        .optJSONObject("result");
                // A JSON reply without a result object is reported as ERROR_NETWORK with the HTTP
                // status as message.
                if (result == null) {
                    ret.mErrorCode = ERROR_NETWORK;
                    ret.mMsg = "HTTP " + response.code();
                    return ret;
                }
                // A missing code counts as success; a non-numeric one becomes ERROR_NETWORK, and
                // the isEmpty check is needed because isDigitsOnly accepts an empty string.
                String code = result.optString("code", "0");
                ret.mErrorCode = TextUtils.isDigitsOnly(code) && !code.isEmpty() ? Integer.parseInt(code) : ERROR_NETWORK;
                ret.mMsg = result.optString("msg");
                ret.resp = result.optJSONObject("data");
            }
        } catch (Exception e) {
            // Malformed JSON, I/O failures, timeouts and codes too large for an int all end here
            // as ERROR_NETWORK.
            ret.mErrorCode = ERROR_NETWORK;
            ret.mMsg = e.getMessage();
        }
        return ret;
    }
}
