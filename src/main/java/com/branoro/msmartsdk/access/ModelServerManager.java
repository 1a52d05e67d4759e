/*
 * Builds and submits the SDK's HTTP and HTTPS calls to the cloud service through one shared
 * instance. Every postHttpData and getHttpData overload funnels into sendRequest. That method
 * either hands the call to an installed Interceptor, or checks connectivity and builds an
 * HttpRequest with a msgId-bearing body, the appId, src and stamp parameters and the asset
 * certificate. It then picks a submit mode and reports the outcome to the MSmartDataCallback.
 * app2baseTransmit builds its own request to relay encrypted data to a device. All requests read
 * context, identity and keys from SDKContext, so that context must be initialized before any call
 * reaches the network code.
 */
package com.branoro.msmartsdk.access;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.access.cloud.response.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.h5.Utility;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模组服务通信管理类
 */
public class ModelServerManager {

    public static final String TAG = "ModelServerManager";

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    /**
     * Fixed path used by app2baseTransmit; the device fields are appended to it as a query string.
     */
    public static final String command_app_to_base = "app2base/data/transmit";
    /**
     * Produces the stamp parameter as a 14-digit local-time string, year through seconds;
     * getTimestamp uses this single static instance for every request.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Eagerly created shared instance; its monitor serializes request building in sendRequest and
     * app2baseTransmit, and the interceptor set on it applies to every caller.
     */
    public static ModelServerManager instance = new ModelServerManager();

    public static ModelServerManager getInstanse() {
        return instance;
    }

    /**
     * 拦截器
     */
    public interface Interceptor {
        /**
         * 拦截请求，由调用方自行控制后续的流程
         *
         * @param host     主机地址
         * @param port     主机端口号
         * @param callback 回调，统一经此回调反馈给用户
         */
        void intercept(String host, int port, String queryString, String requestModelserver, Map<String, String> map, String bodyDataJson, MSmartDataCallback callback);
    }

    /**
     * When non-null, sendRequest forwards every call here instead of touching the network: there
     * is no connectivity check, no default parameters, no msgId and no certificate. The method,
     * HTTPS flag, upload files and timeout are not passed on, so the interceptor alone must invoke
     * the callback.
     */
    public Interceptor interceptor;

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * 发送HTTP POST请求
     *
     * @param host     主机地址
     * @param port     端口号
     * @param isHttps  是否使用HTTPS协议
     * @param callback 回调
     */
    public void postHttpData(String host, int port, boolean isHttps, String queryString, String requestModelserver, Map<String, String> params, String bodyDataJson, MSmartDataCallback callback) {
        // Only overload that lets the caller choose HTTPS per call; every other path uses
        // BuildConfig.IS_USE_HTTPS.
        sendRequest(METHOD_POST, host, port, isHttps, queryString, requestModelserver, params, null, bodyDataJson, callback);
    }

    /**
     * 发送HTTP POST请求
     *
     * @param host     主机地址
     * @param port     端口号
     * @param callback 回调
     * @param timeOut  请求超时时间
     */
    public void postHttpData(String host, int port, String queryString, String requestModelserver, Map<String, String> params, String bodyDataJson, MSmartDataCallback callback, int timeOut) {
        // The timeout reaches sendRequest's varargs, so this is the only overload that sets a
        // request timeout.
        sendRequest(METHOD_POST, host, port, BuildConfig.IS_USE_HTTPS, queryString, requestModelserver, params, null, bodyDataJson, callback, timeOut);
    }

    /**
     * 发送HTTP POST请求
     *
     * @param host     主机地址
     * @param port     端口号
     * @param callback 回调
     */
    public void postHttpData(String host, int port, String queryString, String requestModelserver, Map<String, String> params, String bodyDataJson, MSmartDataCallback callback) {
        sendRequest(METHOD_POST, host, port, BuildConfig.IS_USE_HTTPS, queryString, requestModelserver, params, null, bodyDataJson, callback);
    }


    /**
     * 发送HTTP POST请求
     *
     * @param host           主机地址
     * @param port           端口号
     * @param requestModeslv 请求路径
     * @param keysNeedCrypt  一个key序列，表示参数列表params中指定的参数需要经AES128加密传输
     * @param params         待提交的参数
     * @param callback       回调
     */
    public void postHttpData(String host, int port, String requestModeslv, Map<String, String> params, List<String> keysNeedCrypt, MSmartDataCallback callback) {
        // Encrypts, inside the caller's own map, each value whose key also appears in
        // keysNeedCrypt, using the session data key; with params {phone, name} and keys [phone],
        // only phone is replaced, and the caller's map holds that ciphertext afterwards.
        if (params != null && !params.isEmpty() && keysNeedCrypt != null && !keysNeedCrypt.isEmpty()) {
            for (String key : params.keySet()) {
                if (keysNeedCrypt.contains(key)) {
                    params.put(key, SecurityUtils.encodeAES128(params.get(key), SDKContext.getInstance().getDataKey()));
                }
            }
        }

        // Resolves to the String-method overload below with a null first path argument, so
        // requestModeslv becomes the request path and the JSON body stays null.
        postHttpData(METHOD_POST, host, port, null, requestModeslv, params, callback);
    }

    /**
     * 提交文件
     *
     * @param host                主机地址
     * @param port                端口号
     * @param requestModeslv      请求路径
     * @param otherRequestParams  其它请求参数
     * @param fileRequestParamMap 文件请求参数(key->服务器的接收字段，value->待发送的文件对象)
     * @param callback            回调
     */
    public void postHttpData(String host, int port, String requestModeslv, Map<String, String> otherRequestParams, Map<String, File> fileRequestParamMap, MSmartDataCallback callback) {
        // Uploads go out with a null JSON body; each map entry becomes a file parameter named by
        // its key.
        sendRequest(METHOD_POST, host, port, BuildConfig.IS_USE_HTTPS, null, requestModeslv, otherRequestParams, fileRequestParamMap, null, callback);
    }

    public void postHttpData(String host, int port, String requestModeslv, Map<String, String> params, MSmartDataCallback callback) {
        postHttpData(METHOD_POST, host, port, null, requestModeslv, params, callback);
    }

    public void postHttpData(String method, String host, int port, String requestModelserver, Map<String, String> postParams, MSmartDataCallback callback) {
        sendRequest(method, host, port, BuildConfig.IS_USE_HTTPS, null, requestModelserver, postParams, null, null, callback);
    }

    /**
     * sendRequest receives requestModelserver in its queryString slot and queryString in its path
     * slot, so the path comes from the argument named queryString; the callers above pass null
     * first and their path second, which puts the path where parseRequestPath reads it.
     */
    public void postHttpData(String method, String host, int port, String requestModelserver, String queryString, Map<String, String> postParams, MSmartDataCallback callback) {
        sendRequest(method, host, port, BuildConfig.IS_USE_HTTPS, requestModelserver, queryString, postParams, null, null, callback);
    }


    /**
     * 发送HTTP GET请求
     *
     * @param host        主机地址
     * @param port        端口号
     * @param queryParams 请求参数
     * @param callback    回调
     */
    public void getHttpData(String host, int port, String queryString, String requestModelserver, Map<String, String> queryParams, String bodyDataJson, MSmartDataCallback callback) {
        sendRequest(METHOD_GET, host, port, BuildConfig.IS_USE_HTTPS, queryString, requestModelserver, queryParams, null, bodyDataJson, callback);
    }

    /**
     * 发送请求
     *
     * @param method             方法
     * @param host               主机地址
     * @param port               端口号
     * @param isHttpsType        是否使用HTTPS协议
     * @param requestModelserver 请求路径
     * @param postParams         请求参数
     * @param uploadFiles        待上传的文件
     * @param jsonBodyData       JSON格式的请求实体
     * @param callback           回调
     * @param timeout            请求超时最大时间
     */
    private void sendRequest(String method, String host, int port, boolean isHttpsType, String queryString, String requestModelserver, Map<String, String> postParams, Map<String, File> uploadFiles, String jsonBodyData, MSmartDataCallback callback, int... timeout) {
        if (this.interceptor != null) {
            this.interceptor.intercept(host, port, queryString, requestModelserver, postParams, jsonBodyData, callback);
        } else {
            // Offline calls fail at once with error code 99998 and no request is built; the
            // callback must be non-null on this path.
            if (!isNetworkConnected()) {
                callback.onError(new MSmartErrorMessage(99998, "网络连接不可用，请检查网络设置", null));
                return;
            }

            // Locks on the shared instance while the request is built and handed to
            // RequestContext, so concurrent callers build their requests one at a time.
            synchronized (this) {
                // The port is appended only for plain HTTP with a positive port: host "h" with
                // port 8080 gives "h:8080" over HTTP, but just "h" over HTTPS or with port 0.
                HttpRequest request = new HttpRequest((host + (((isHttpsType || port <= 0) ? "" : (":" + port)))), parseRequestPath(queryString, requestModelserver));

                //设置超时时间
                try {
                    // Only the first varargs value is used; with none, no timeout is set here.
                    if (timeout != null && timeout.length > 0) {
                        request.setRequestTimeout(timeout[0]);
                    }

                    //msgId 检测
                    JSONObject object = new JSONObject(jsonBodyData);
                    // A body that already carries msgId is sent verbatim; otherwise one built from
                    // the user ID is added, so {"a":1} goes out as {"a":1,"msgId":...}. A body
                    // that does not parse as a JSON object is sent unchanged by the catch below.
                    if (object.has("msgId")) {
                        request.setBodyData(jsonBodyData);
                    } else {
                        object.put("msgId", Utility.getMsgId(SDKContext.getInstance().getUserID()));
                        request.setBodyData(object.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    request.setBodyData(jsonBodyData);
                }

                //添加默认参数
                request.addRequestParam("appId", SDKContext.getInstance().getAppId());
                // Every non-intercepted request carries appId, src and a fresh stamp alongside the
                // caller's parameters.
                request.addRequestParam("src", SDKContext.getInstance().getAppSrc());
                request.addRequestParam("stamp", this.getTimestamp());

                //添加文件
                if (uploadFiles != null && !uploadFiles.isEmpty()) {
                    Set<String> fileParamKeys = uploadFiles.keySet();
                    for (String key : fileParamKeys) {
                        request.addRequestFileParam(key, uploadFiles.get(key));
                    }
                }

                //自部署环境检测
                setKeystoreOfCA(request);

                //请求方式：0 HTTP GET，1 HTTP POST，2 HTTPS GET，3 HTTPS POST
                byte submitMode = 0;
                // The method match ignores case, and any method other than POST, not only GET,
                // maps to the GET mode of its scheme.
                if (isHttpsType) {
                    submitMode = METHOD_POST.equalsIgnoreCase(method) ? (byte) 3 : (byte) 2;
                } else {
                    submitMode = METHOD_POST.equalsIgnoreCase(method) ? (byte) 1 : submitMode;
                }
                new RequestContext<String>(request, null, submitMode, true).submitRequest(new HttpCallback<String>() {
                    @Override
                    public void onResponseSuccess(HttpResponse<String> response) {
                        // A success response is still inspected for errorCode, and optInt yields 0
                        // when the field is missing. A code of 3106 posts EventCenter 210 and 3000
                        // posts EventCenter 211 on the default EventBus. The raw data reaches the
                        // callback in every success case, parse failures included.
                        if (response.isSuccess()) {
                            LogUtils.i(TAG, String.format("return data : %s", response.getRawData()));

                            try {
                                String data = response.getRawData();
                                int eccmErrorCode = new JSONObject(data).optInt("errorCode");
                                if (3106 == eccmErrorCode) {
                                    EventBus.getDefault().post(new EventCenter(210));

                                } else if (3000 == eccmErrorCode) {
                                    EventBus.getDefault().post(new EventCenter(211));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The callback is optional from here on, unlike on the offline path
                            // above.
                            if (callback != null) {
                                callback.onComplete(response.getRawData());
                            }

                        } else {
                            // Failures inside a delivered response and transport failures below
                            // both become an MSmartErrorMessage carrying the response's code,
                            // resultCode and message.
                            LogUtils.e(TAG, String.format("return error :code =  %s | resultCode = %s | message = %s", response.getCode(), response.getResultCode(), response.getMessage()));
                            if (callback != null) {
                                callback.onError(new MSmartErrorMessage(response.getCode(), response.getResultCode(), response.getMessage(), null));
                            }
                        }
                    }

                    @Override
                    public void onResponseFailure(HttpResponse<String> response) {
                        LogUtils.e(TAG, String.format("return failed :code =  %s | resultCode = %s | message = %s", response.getCode(), response.getResultCode(), response.getMessage()));
                        if (callback != null) {
                            callback.onError(new MSmartErrorMessage(response.getCode(), response.getResultCode(), response.getMessage(), null));
                        }
                    }
                });
            }
        }
    }

    /**
     * 解析请求路径
     *
     * @param queryMode   未使用
     * @param queryString 路径
     * @return 最终路径，形如<code>/queryString</code>
     */
    public String parseRequestPath(String queryMode, String queryString) {
        // queryMode is ignored and the path only gains a leading slash, so "device/list" becomes
        // "/device/list" and a null path becomes "/null".
        return String.format("/%s", queryString);
    }

    /**
     * 获取时间戳
     *
     * @return 当前系统时间所换算出的时间戳
     */
    public String getTimestamp() {
        return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 判断网络是否可用
     *
     * @return {@code true}:可用,{@code false}:不可用
     */
    private boolean isNetworkConnected() {
        // On API 23 and above both checks must pass: the active network must be validated
        // according to checkNetworkVailableOnM, and the active NetworkInfo must report connected.
        // A missing ConnectivityManager or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) SDKContext.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!checkNetworkVailableOnM()) {
                    return false;
                }
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != activeNetworkInfo && activeNetworkInfo.isConnected() && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 使用android 6.0的新方法进行网络判断
     *
     * @return 当前网络未经验证时返回false，否则true
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkNetworkVailableOnM() {
        // Returns false only when capabilities exist and lack NET_CAPABILITY_VALIDATED; with no
        // manager or no active network it returns true, leaving the decision to the NetworkInfo
        // check in isNetworkConnected.
        ConnectivityManager manager = (ConnectivityManager) SDKContext.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 使用HTTPS时，从assets中读取证书设置给请求，来完成https的证书验证
     *
     * @param request
     */
    public void setKeystoreOfCA(HttpRequest request) {
        // Keyed on the build flag rather than on the request's own HTTPS choice: in an HTTPS build
        // a request sent over HTTP still gets the certificate, and in a non-HTTPS build an HTTPS
        // request gets none.
        if (!BuildConfig.IS_USE_HTTPS)
            return;
        BufferedInputStream bis = null;
        Certificate certificate = null;

        try {
            AssetManager am = SDKContext.getInstance().getContext().getAssets();
            // The asset named by SDKContext's crtPath is parsed as one X.509 certificate; a
            // missing asset or a bad certificate is only logged, and the request is left without a
            // certificate.
            InputStream caIn = am.open(SDKContext.getInstance().getCrtPath());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            bis = new BufferedInputStream(caIn);

            certificate = cf.generateCertificate(bis);
        } catch (CertificateException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                // Closing the buffered stream also closes the asset stream it wraps.
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (certificate != null && request != null) {
            request.setCertificate(certificate);
        }
    }

    /**
     * Both helpers read the data key from SDKContext at call time, so text encoded under one
     * session's key must be decoded while that same key is set.
     */
    public static String decodeWithDatakey(String encodeResult) {

        return SecurityUtils.decodeAES128(encodeResult, SDKContext.getInstance().getDataKey());
    }

    public static String encodeWithDatakey(String encodeResult) {

        return SecurityUtils.encodeAES128(encodeResult, SDKContext.getInstance().getDataKey());
    }

    /**
     * 判断当前语言，若是中文环境，返回true;否则false
     *
     * @return
     */
    private boolean isChineseLanguage() {

        Context context = SDKContext.getInstance().getContext();
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();

        // endsWith matches the code "zh" itself and any language code ending in it.
        if (currentLanguage.endsWith("zh")) {
            return true;
        }

        return false;
    }

    /**
     * app2base(APP中转数据给设备)
     *
     * @param host
     * @param port
     * @param requestModelServerStr
     * @param device
     * @param data
     * @param callback
     */
    public void app2baseTransmit(String host, int port, String requestModelServerStr, String device, String data, MSmartDataCallback callback) {
        // device must parse as a JSON object; Util.jsonObjectToAppendString turns its fields into
        // the query string after the fixed transmit path. If parsing fails, the JSONException is
        // only logged and the callback is never called.
        synchronized (this) {
            try {
                JSONObject jsonObject = new JSONObject(device);
                String params = Util.jsonObjectToAppendString(jsonObject);

                HttpRequest request = new HttpRequest((host + ((BuildConfig.IS_USE_HTTPS || port <= 0) ? "" : (":" + port))), parseRequestPath(null, command_app_to_base + "?" + params));

                //添加默认参数
                request.addRequestParam("sessionId", SDKContext.getInstance().getSessionID());
                // Unlike sendRequest, this request sends sessionId instead of appId, plus format
                // 2, the protocol type and the data encrypted with the session data key.
                request.addRequestParam("src", SDKContext.getInstance().getAppSrc());
                request.addRequestParam("format", String.valueOf(2));
                request.addRequestParam("stamp", this.getTimestamp());
                request.addRequestParam("proType", requestModelServerStr);
                request.addRequestParam("data", encodeWithDatakey(data));

                //自部署环境检测
                setKeystoreOfCA(request);

                //请求：3 HTTPS POST，1 HTTP POST
                byte submitMode = BuildConfig.IS_USE_HTTPS ? (byte) 3 : (byte) 1;

                // The response is resolved as JSON into AppToBaseDataTransmitResult, and only its
                // returnData reaches the callback; the device string is handed to RequestContext
                // as well.
                new RequestContext<AppToBaseDataTransmitResult>(request, new JsonResolver<AppToBaseDataTransmitResult>(AppToBaseDataTransmitResult.class), submitMode, device).submitRequest(new HttpCallback<AppToBaseDataTransmitResult>() {
                    @Override
                    public void onResponseSuccess(HttpResponse<AppToBaseDataTransmitResult> response) {
                        if (response.isSuccess()) {
                            if (callback != null) {
                                String temp = response.getResult().getReturnData();
                                callback.onComplete(temp);
                            }

                        } else {

                            if (callback != null) {
                                callback.onError(new MSmartErrorMessage(response.getCode(), response.getResultCode(), response.getMessage(), null));
                            }
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
