/*
 * Describes one HTTP request that is assembled through the nested Builder. The Builder holds
 * defaults and fluent setters for the URL and two extra strings, and otherwise exposes public
 * fields. The private constructor copies every builder field through the Builder's static
 * accessors. It then folds the query parameters into either the URL or a form body, so a finished
 * request already carries them. Afterwards a caller can switch URLs with setUrl, which counts
 * attempts for canRetry, add headers, and stream the body with writeBody.
 */
package com.taobao.sophix.network;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    /**
     * These are process-wide defaults. Each Builder reads them in its constructor, so a change
     * affects only builders created afterwards, and maxRetries is returned unchanged by
     * getMaxRetries for every request.
     */
    public static int connectTimeout = 15000;
    public static int readTimeout = 15000;
    public static int maxRetries = 1;
    public HttpMethod method;
    public Map<String, String> headers;
    public Map<String, String> params;
    public RequestBody requestBody;
    public String charset;
    public URL url;
    /**
     * setUrl clears both url and cachedUrl so that nothing derived from the previous URL string is
     * reused.
     */
    public String cachedUrl;
    public String urlString;
    public boolean cacheable;
    public String tag;
    public boolean enabled;
    /**
     * Counts setUrl calls from 0, and canRetry stops allowing retries once the count reaches 10.
     */
    public int attempts;
    public int connectTimeoutValue;
    public int readTimeoutValue;
    public int retryCount;
    public String firstExtra;
    public String secondExtra;

    private HttpRequest(HttpRequest.Builder builder) {
        this.method = HttpRequest.Builder.getMethod(builder);
        // The request keeps the builder's own map objects rather than copies. When the builder had
        // a headers map, headers added later, including the Content-Type from encodeParams, also
        // appear in that map.
        this.headers = HttpRequest.Builder.getHeaders(builder);
        this.params = HttpRequest.Builder.getParams(builder);
        this.requestBody = HttpRequest.Builder.getBody(builder);
        this.charset = HttpRequest.Builder.getCharset(builder);
        this.cacheable = HttpRequest.Builder.isCacheable(builder);
        this.enabled = HttpRequest.Builder.isEnabled(builder);
        this.attempts = 0;
        this.urlString = HttpRequest.Builder.getUrlString(builder);
        this.tag = HttpRequest.Builder.getTag(builder);
        this.connectTimeoutValue = HttpRequest.Builder.getConnectTimeout(builder);
        this.readTimeoutValue = HttpRequest.Builder.getReadTimeout(builder);
        this.retryCount = HttpRequest.Builder.getRetryCount(builder);
        this.firstExtra = HttpRequest.Builder.getFirstExtra(builder);
        this.secondExtra = HttpRequest.Builder.getSecondExtra(builder);
        // Must run last, because it reads method, params, requestBody, charset and urlString,
        // which are all assigned above.
        this.encodeParams();
    }

    public static int getDefaultConnectTimeout() {
        return connectTimeout;
    }

    public static int getDefaultReadTimeout() {
        return readTimeout;
    }

    // GET requests, and POST requests that already carry a body, get the parameters
    // appended to the URL; all others send them as a form-encoded body.
    private String encodeParams() {
        String paramsString = HttpUtils.encodeParams(this.params, this.getCharset());
        // An empty or null encoded string leaves both the URL and the body unchanged.
        if (!TextUtils.isEmpty(paramsString)) {
            if (this.method != HttpMethod.GET && (this.method != HttpMethod.POST || this.requestBody == null)) {
                try {
                    // If the charset name is unsupported, getBytes throws before either
                    // assignment, so the body and the Content-Type header stay as they were.
                    this.requestBody = new ByteArrayBody(paramsString.getBytes(this.getCharset()));
                    // Goes through getHeaders rather than the field so that a headers map is
                    // created when the request had none.
                    this.getHeaders().put("Content-Type", "application/x-www-form-urlencoded; charset=" + this.getCharset());
                } catch (UnsupportedEncodingException e) {
                }
            } else {
                StringBuilder builder = new StringBuilder(this.urlString);
                // Example with encoded params a=1: "/p" becomes "/p?a=1", "/p?x=1" becomes
                // "/p?x=1&a=1", and "/p?x=1&" gets "a=1" appended with no extra separator.
                if (builder.indexOf("?") == -1) {
                    builder.append('?');
                } else if (this.urlString.charAt(this.urlString.length() - 1) != '&') {
                    builder.append('&');
                }

                this.urlString = builder.append(paramsString).toString();
            }
        }

        return this.urlString;
    }

    public int writeBody(OutputStream os) throws IOException {
        // Returns whatever the body's writeTo returns, or 0 without touching the stream when there
        // is no body.
        return this.requestBody != null ? this.requestBody.writeTo(os) : 0;
    }

    public String getUrlString() {
        return this.urlString;
    }

    public void setRetryCount(int cnt) {
        this.retryCount = cnt;
    }

    public void setUrl(String url) {
        // Clearing url and cachedUrl makes them be rebuilt from the new string, and each call
        // counts as one more attempt.
        this.urlString = url;
        this.url = null;
        this.cachedUrl = null;
        ++this.attempts;
    }

    public void addHeader(String key, String value) {
        if (this.headers == null) {
            this.headers = new HashMap<String, String>();
        }

        this.headers.put(key, value);
    }

    public boolean canRetry() {
        // Returns false once setUrl has been called ten times on this request.
        return this.attempts < 10;
    }

    public String getCachedUrl() {
        return this.cachedUrl;
    }

    public HttpMethod getMethod() {
        return this.method;
    }

    public Map<String, String> getHeaders() {
        // Creates the map lazily so the result is never null and callers can put into it directly.
        if (this.headers == null) {
            this.headers = new HashMap<String, String>();
        }

        return this.headers;
    }

    public String getCharset() {
        // A null charset falls back to UTF-8, and encodeParams relies on this for both the byte
        // encoding and the Content-Type value.
        return this.charset == null?"UTF-8":this.charset;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    public int getReadTimeout() {
        return this.readTimeoutValue;
    }

    public int getConnectTimeout() {
        return this.connectTimeoutValue;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getMaxRetries() {
        // Reads the shared static value, so it is the same for every request, unlike retryCount,
        // which is set per request.
        return maxRetries;
    }

    public String getFirstExtra() {
        return this.firstExtra;
    }

    public String getSecondExtra() {
        return this.secondExtra;
    }

    /**
     * toString yields the verb text held in value, for example "POST" for POST.
     */
    public static enum HttpMethod {
        GET("GET"),
        POST("POST");

        public String value;

        private HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Starts as a cacheable, enabled GET with zero retries and timeouts copied from the static
     * defaults. Only url and the two extras have fluent setters, and everything else is set
     * through the public fields.
     */
    public static class Builder {
        public HttpMethod method;
        public Map<String, String> headers;
        public Map<String, String> params;
        public RequestBody body;
        public String charset;
        public boolean cacheable;
        public boolean enabled;
        public String urlString;
        public String tag;
        public int connectTimeout;
        public int readTimeout;
        public int retryCount;
        public String firstExtra;
        public String secondExtra;

        public Builder() {
            this.method = HttpMethod.GET;
            this.cacheable = true;
            this.enabled = true;
            this.connectTimeout = HttpRequest.getDefaultConnectTimeout();
            this.readTimeout = HttpRequest.getDefaultReadTimeout();
            this.retryCount = 0;
        }

        /**
         * These static accessors are what the private HttpRequest constructor reads. They return
         * fields as they are, including null for anything never set.
         */
        public static HttpMethod getMethod(HttpRequest.Builder builder) {
            return builder.method;
        }

        public static Map getHeaders(HttpRequest.Builder builder) {
            return builder.headers;
        }

        public static Map getParams(HttpRequest.Builder builder) {
            return builder.params;
        }

        public static RequestBody getBody(HttpRequest.Builder builder) {
            return builder.body;
        }

        public static String getCharset(HttpRequest.Builder builder) {
            return builder.charset;
        }

        public static boolean isCacheable(HttpRequest.Builder builder) {
            return builder.cacheable;
        }

        public static boolean isEnabled(HttpRequest.Builder builder) {
            return builder.enabled;
        }

        public static String getUrlString(HttpRequest.Builder builder) {
            return builder.urlString;
        }

        public static String getTag(HttpRequest.Builder builder) {
            return builder.tag;
        }

        public HttpRequest.Builder url(String url) {
            this.urlString = url;
            return this;
        }

        public static int getConnectTimeout(HttpRequest.Builder builder) {
            return builder.connectTimeout;
        }

        public static int getReadTimeout(HttpRequest.Builder builder) {
            return builder.readTimeout;
        }

        public static int getRetryCount(HttpRequest.Builder builder) {
            return builder.retryCount;
        }

        public HttpRequest build() {
            // Each call creates a new request from the builder's current values, and requests
            // built from the same builder share its header and parameter maps.
            return new HttpRequest(this);
        }

        public static String getFirstExtra(HttpRequest.Builder builder) {
            return builder.firstExtra;
        }

        public static String getSecondExtra(HttpRequest.Builder builder) {
            return builder.secondExtra;
        }

        public HttpRequest.Builder firstExtra(String extra) {
            this.firstExtra = extra;
            return this;
        }

        public HttpRequest.Builder secondExtra(String extra) {
            this.secondExtra = extra;
            return this;
        }
    }
}
