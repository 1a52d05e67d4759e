/*
 * The HTTP side of the hot-fix client. encodeParams turns a parameter map into a form string.
 * execute runs an HttpRequest through executeOnce, one HttpURLConnection per attempt, retries on
 * any IOException, and returns the whole response body as bytes.
 */
package com.taobao.sophix.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Encodes parameters for HttpRequest and runs a request.
 */
public class HttpUtils {

    /**
     * "k1=v1&k2=v2", names and values URL-encoded in charset, in the map's order; "" for no params.
     */
    public static String encodeParams(Map<String, String> params, String charset) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty value. With UTF-8, {a="x y", b=null} gives
                // "a=x+y&b=".
                sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    /**
     * Sends request and returns the body of a 2xx answer. Another status, or an I/O failure after
     * the request's retries, throws IOException.
     */
    public static byte[] execute(HttpRequest request) throws IOException {
        IOException last = null;
        // There are retryCount + 1 attempts in all: 0 gives one and 2 gives three, with no pause
        // between them. A non-2xx status is also an IOException from executeOnce, so it is retried
        // like a network failure. Only the last failure is thrown.
        for (int attempt = 0; attempt <= request.getRetryCount(); attempt++) {
            try {
                return executeOnce(request);
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private static byte[] executeOnce(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrlString()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod().toString());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setUseCaches(request.isCacheable());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.requestBody != null) {
                // HttpURLConnection rejects getOutputStream unless output is enabled first.
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                request.writeBody(os);
                os.close();
            }
            // The status is checked before the body is read, so any non-2xx answer, 3xx included,
            // fails with its code and the URL.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + request.getUrlString());
            }
            InputStream is = connection.getInputStream();
            // The whole body is kept in memory, so a large download needs that much heap.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            return out.toByteArray();
        } finally {
            // Runs on both success and failure, so the connection is released after every attempt.
            connection.disconnect();
        }
    }
}
