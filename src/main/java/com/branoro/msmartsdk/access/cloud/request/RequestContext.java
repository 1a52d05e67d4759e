/*
 * Pairs a finished HttpRequest with a result resolver and a transport choice, signs the request's
 * parameters on construction, and sends it through one shared HttpHelper. submitRequest maps the
 * method byte to one of four HttpHelper calls and returns the HttpSession that call produces, with
 * results going to the callback. The sign is a SHA-256 hash over the path, the sorted parameters
 * and the app key.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpHelper;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.b2blibs.common.http.HttpResultResolver;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public final class RequestContext<T> {
    public static final byte METHOD_HTTPS_GET = 2;
    public static final byte METHOD_HTTPS_POST = 3;
    public static final byte METHOD_HTTP_GET = 0;
    public static final byte METHOD_HTTP_POST = 1;
    public static final String TAG = "RequestContext";
    /**
     * Static, so every context shares one helper.
     */
    public static final HttpHelper HTTP_HELPER = new HttpHelper();
    public final HttpRequest mHttpRequest;
    public final HttpResultResolver<T> mHttpResultResolver;
    public final byte mMethod;

    /**
     * Signs with no JSON body, so the full request path, query string included, heads the signed
     * text.
     */
    public RequestContext(HttpRequest httpRequest, HttpResultResolver<T> httpResultResolver, byte method) {
        mHttpRequest = httpRequest;
        mHttpResultResolver = httpResultResolver;
        mMethod = method;
        generateSign(null);
    }

    // Builds the context without adding a sign parameter; the flag itself is not read.
    public RequestContext(HttpRequest httpRequest, HttpResultResolver<T> httpResultResolver, byte method,
                          boolean withoutSign) {
        mHttpRequest = httpRequest;
        mHttpResultResolver = httpResultResolver;
        mMethod = method;
    }

    /**
     * Signs with contentJson: the fields Util.jsonToMap parses from it join the request parameters
     * in the sign, and any query string is cut from the path.
     */
    public RequestContext(HttpRequest httpRequest, HttpResultResolver<T> httpResultResolver, byte method,
                          String contentJson) {
        mHttpRequest = httpRequest;
        mHttpResultResolver = httpResultResolver;
        mMethod = method;
        generateSign(contentJson);
    }

    public HttpSession<T> doHttpGet(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpGet(mHttpRequest, mHttpResultResolver, callback);
    }

    public HttpSession<T> doHttpPost(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpPost(mHttpRequest, mHttpResultResolver, callback);
    }

    public HttpSession<T> doHttpsGet(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpsGet(mHttpRequest, mHttpResultResolver, callback);
    }

    public HttpSession<T> doHttpsPost(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpsPost(mHttpRequest,mHttpResultResolver,callback);
    }

    /**
     * Sorts all keys and appends key=value pairs joined by & directly after the path, with no
     * separator between them, then appends the app key and hashes the result. Example: path
     * /homegroup/list/get with src=a and format=2 gives /homegroup/list/getformat=2&src=a followed
     * by the key.
     */
    public void generateSign(String content) {
        Map<String, Object> treeMap = new HashMap();
        StringBuilder sb;
        if (!TextUtils.isEmpty(content)) {
            int indexOf = mHttpRequest.getRequestPath().indexOf("?");
            StringBuilder stringBuilder =
                    new StringBuilder(indexOf == -1 ? mHttpRequest.getRequestPath()
                    : mHttpRequest.getRequestPath().substring(0, indexOf));
            try {
                // If parsing fails, the map stays empty and only the request parameters are
                // signed.
                treeMap = Util.jsonToMap(content);
            } catch (JSONException e) {
                LogUtils.e(TAG, "generateSign failed : " + e.getMessage());
            }
            sb = stringBuilder;
        } else {
            sb = new StringBuilder(mHttpRequest.getRequestPath());
        }
        // A request parameter overwrites a body field that has the same key.
        treeMap.putAll(mHttpRequest.getRequestParams());
        boolean isFirstKey = true;
        Object keys[] = treeMap.keySet().toArray();
        // Sorts the keys in natural String order, so uppercase keys come before lowercase ones.
        Arrays.sort(keys);
        for (Object key : keys) {
            if (isFirstKey) {
                isFirstKey = false;
            } else {
                sb.append("&");
            }
            // A null value becomes the text null and is signed. An empty value writes neither key
            // nor value, although the & before it has already been appended.
            String keyValue = String.valueOf(treeMap.get(key.toString()));
            if (!TextUtils.isEmpty(keyValue)) {
                sb.append(key);
                sb.append("=");
                sb.append(keyValue);
            }
        }
        // The app key is appended after logging so it never reaches the log.
        LogUtils.i(TAG, "begin generateSign :: " + sb.toString());
        sb.append(SDKContext.getInstance().getAppKey());
        String encodeSHA256 = Util.encodeSHA256(sb.toString());
        LogUtils.i(TAG, "end generateSign :: " + encodeSHA256);
        // Added last, so sign is not part of its own input, and any parameter added after
        // construction is not covered by it.
        mHttpRequest.addRequestParam("sign", encodeSHA256);
    }

    public HttpSession<T> submitRequest(HttpCallback<T> callback) {
        // Any byte other than the four constants throws IllegalArgumentException here, when the
        // request is submitted, not at construction.
        switch (mMethod) {
            case METHOD_HTTPS_POST:
                return doHttpsPost(callback);
            case METHOD_HTTPS_GET:
                return doHttpsGet(callback);
            case METHOD_HTTP_POST:
                return doHttpPost(callback);
            case METHOD_HTTP_GET:
                return doHttpGet(callback);
            default:
                throw new IllegalArgumentException("Http Method Illegal");
        }
    }

}
