/*
 * Rewrites every OkHttp request before it is sent and logs it. A request with header Mock=1 gets a
 * built mock reply, and when the device has no connection a built no-network reply is returned,
 * both without any network call. Otherwise the URL gets appId, src and a timestamp, the headers
 * get JSON content type, the auth token and a gray-release version, and the request is logged and
 * sent. If the send fails with UnknownHostException, a short DNS probe of a public domain decides
 * whether to report an unreachable server or no network.
 */
package com.branoro.basecore.ai.b2b.core.net.retrofit;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.model.exception.AccessWlanException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHostUnreachableException;
import com.branoro.basecore.ai.b2b.core.util.NetworkUtils;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import timber.log.Timber;

/**
 * Desc:新服务器的请求拦截器,
 */

public class MSHomeHttpInterceptor implements Interceptor {
    public static final String TAG = "HttpLog";

    /**
     * 将Request转为String
     */
    private String stringifyRequestBody(Request request) {
        // The body is written into an in-memory buffer and decoded as UTF-8, so binary or
        // multipart bodies are logged as best-effort text.
        if (null != request.body()) {
            try {
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (final IOException e) {
                Timber.tag(TAG).e("Failed to stringify request body: " + e.getMessage());
                return "Failed to stringify request body";
            }
        } else {
            return "request body is null";
        }
    }

    // 获取request的Header信息,Authorization的值不输出
    private String stringifyRequestHeader(Request request) {
        if (request.headers() != null) {
            try {
                Headers headers = request.headers();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < headers.size(); i++) {
                    String name = headers.name(i);
                    // The name is compared without case, so any spelling of Authorization is
                    // masked. For example, Content-Type plus Authorization logs as
                    // "Content-Type:application/json&Authorization:***&".
                    String value = "Authorization".equalsIgnoreCase(name) ? "***" : headers.value(i);
                    stringBuilder.append(name + ":" + value + "&");
                }
                return stringBuilder.toString();
            } catch (Exception e) {
                return "Failed to stringify request header";
            }
        } else {
            return "Failed to stringify request header";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        //服务器接口返回mock数据
        //  Mock 0 或 1
        if (!TextUtils.isEmpty(request.header("Mock")) && "1".equals(request.header("Mock"))) {
            // The mock check runs first, so mock requests skip the connectivity check, the URL and
            // header rewriting and the logging.
            Response mockResponse = MSHomeHttpUtils.buildMockResponse(request);
            return mockResponse;
        }

        //前置检查网络连通状态
        if (!NetworkUtils.isConnected(SDKContext.getInstance().getContext())) {
            // With no connection, a built response is returned instead of an exception.
            Response noNetworkResponse = MSHomeHttpUtils.buildNoNetworkResponse(request);
            return noNetworkResponse;
        }

        // Gives a 14-digit local-time stamp in the default time zone, used as the stamp query
        // value.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        //URL改造，加上appId、src以及stamp等参数
        HttpUrl httpUrl = request.url();
        // Only scheme, host, port and encoded path are taken from the incoming URL. The query is
        // then built from appId, src and stamp.
        HttpUrl newUrl = new HttpUrl.Builder()
                .scheme(httpUrl.scheme())
                .host(httpUrl.host())
                .port(httpUrl.port())
                .encodedPath(httpUrl.encodedPath())
                .addEncodedQueryParameter("appId", SDKContext.getInstance().getAppId())
                .addEncodedQueryParameter("src", "23")
                .addEncodedQueryParameter("stamp", timeFormat.format(System.currentTimeMillis()))
                .build();

        //Header改造，加上Authorization
        //version参数,灰度版本用G表示
        int grayControl = (int) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), "gray_control", 0);
        // add appends rather than replaces, so a header of the same name set by the caller stays
        // alongside these. A null auth token is sent as an empty Authorization value, and any
        // gray_control value other than 1 sends an empty version.
        Headers headers = request.headers().newBuilder()
                .add("Content-Type", "application/json")
                .add("Authorization", SDKContext.getInstance().getAuthToken() == null ? "" : SDKContext.getInstance().getAuthToken())
                .add("version", grayControl == 1 ? "G" : "")
                .build();


        // Method and body are carried over unchanged from the incoming request.
        Request newRequest = new Request.Builder()
                .url(newUrl)
                .headers(headers)
                .method(request.method(), request.body())
                .build();

        // 打印接口、参数、header
        Timber.tag(TAG).d("请求API：" + newRequest.url());
        // Logging the body writes it into a buffer before chain.proceed sends it.
        Timber.tag(TAG).d("请求参数：" + stringifyRequestBody(newRequest));
        Timber.tag(TAG).d("请求header：" + stringifyRequestHeader(newRequest));


        // 打印请求耗时
        long startNs = System.currentTimeMillis();

        // Elapsed time, in milliseconds from currentTimeMillis, is logged on both success and
        // failure.
        try {
            Response response = chain.proceed(newRequest);
            long endNs = System.currentTimeMillis();
            Timber.tag(TAG).d("请求耗时：" + (endNs - startNs) + "ms");
            return response;
        } catch (Exception e) {
            long endNs = System.currentTimeMillis();
            Timber.tag(TAG).d("请求耗时：" + (endNs - startNs) + "ms");
            Timber.tag(TAG).e("请求异常：" + e.getMessage());
            if (e instanceof UnknownHostException) {//底层网络异常,可能是无网络也有可能是服务器host不可达
                // The probe waits at most 1000 ms. If the public domain resolves, the failure is
                // blamed on the server host, otherwise on the device's network.
                boolean isOnline = isOnline(1000L);
                if (isOnline) {//百度可以访问,服务器host原因导致的异常
                    throw new ServerHostUnreachableException();
                } else {//无网络
                    throw new AccessWlanException();
                }
            } else {
                // Every exception other than UnknownHostException reaches the caller as it was
                // thrown.
                throw e;
            }
        }
    }


    /**
     * 检测当前是否有网络
     *
     * @return 能在超时时间内解析百度域名则返回true
     */
    public boolean isOnline(long timeoutMs) {
        // The lookup runs on a new single-thread executor so the wait can be bounded. A failed
        // lookup returns null, and a timeout or other error from get is caught, so both give
        // false.
        InetAddress tempAddress = null;

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor
                    .submit(new Callable<InetAddress>() {
                        @Override
                        public InetAddress call() throws Exception {
                            InetAddress address = null;
                            try {
                                address = InetAddress.getByName("baidu.com");

                                Timber.tag(TAG).d("解析百度host tempAddress=" + address.toString());
                            } catch (UnknownHostException e) {
                                Timber.tag(TAG).e("isOnline called exception1 :" + e.getMessage());
                            }
                            return address;
                        }
                    });
            // Blocks the interceptor thread for up to timeoutMs; cancel then interrupts the lookup
            // if it is still running.
            tempAddress = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (Exception e) {
            Timber.tag(TAG).e("isOnline called exception2 :" + e.getMessage());

        }
        return tempAddress == null ? false : true;
    }

}
