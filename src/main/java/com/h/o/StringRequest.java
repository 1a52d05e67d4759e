package com.h.o;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.h.n.UnKnownHostError;

/**
 * A request whose answer is read as text. Without fields it is a GET; fields added with add() are
 * sent as a UTF-8 form in a POST.
 */
public class StringRequest {

    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public StringRequest(String url) {
        this.url = url;
    }

    public StringRequest add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String url() {
        return url;
    }

    public Map<String, String> params() {
        return params;
    }

    /**
     * The fields in form encoding, in the order they were added.
     */
    public String encodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Runs the exchange on the calling thread. A status outside 2xx still gives a body (the error
     * body); an I/O failure gives the status read so far (0 if none) and the exception.
     */
    public Response execute() {
        HttpURLConnection connection = null;
        int code = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if (!params.isEmpty()) {
                byte[] form = encodedParams().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = connection.getOutputStream();
                os.write(form);
                os.close();
            }
            code = connection.getResponseCode();
            InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, is == null ? null : readText(is), null);
        } catch (UnknownHostException e) {
            return new Response(code, null, new UnKnownHostError(e.getMessage(), e));
        } catch (IOException e) {
            return new Response(code, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readText(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return out.toString("UTF-8");
    }
}
