/*
 * Part of the backend stand-in (see BackendServer): one request with everything the app can send:
 * path parameters, query, url-encoded form fields, multipart fields and files, a JSON body.
 */
package com.dorvelio.xqwk.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    /** One uploaded file of a multipart body. */
    public static class FilePart {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String field, String filename, String contentType, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> headers;
    public final Map<String, String> pathParams = new LinkedHashMap<>();
    /** Query, form and multipart text fields together (a later one of the same name wins). */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Every value of each parameter, in order (for repeated fields). */
    public final Map<String, List<String>> multiParams = new LinkedHashMap<>();
    public final List<FilePart> files = new ArrayList<>();
    public final byte[] body;
    public Map<String, Object> json;

    Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        parseUrlEncoded(rawQuery);
        String type = header("Content-Type");
        if (type == null) {
            type = "";
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                String boundary = type.substring(b + 9).replace("\"", "");
                int semi = boundary.indexOf(';');
                parseMultipart(semi >= 0 ? boundary.substring(0, semi) : boundary);
            }
        } else if (type.startsWith("application/json") && body.length > 0) {
            json = new Gson().fromJson(new String(body, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
        }
    }

    public String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** A path parameter or else a parameter; null if absent. */
    public String get(String name) {
        String v = pathParams.get(name);
        return v != null ? v : params.get(name);
    }

    /** Like get, but "" if absent. */
    public String str(String name) {
        String v = get(name);
        return v == null ? "" : v;
    }

    public int integer(String name, int dflt) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The value, or an error envelope (code 1005, "缺少参数 name") if it is missing or empty. */
    public String require(String name) {
        String v = get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(1005, "缺少参数 " + name);
        }
        return v;
    }

    private void addParam(String k, String v) {
        params.put(k, v);
        multiParams.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            addParam(decode(k), decode(v));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                pos = next;
                continue;
            }
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = null;
            String filename = null;
            String ctype = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    files.add(new FilePart(name, filename, ctype, content));
                } else {
                    addParam(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        String needle = key + "=\"";
        int i = 0;
        while ((i = line.indexOf(needle, i)) >= 0) {
            char before = i == 0 ? ' ' : line.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int s = i + needle.length();
                int e = line.indexOf('"', s);
                return e >= 0 ? line.substring(s, e) : null;
            }
            i += needle.length();
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
