/*
 * Part of the backend stand-in (see BackendServer): maps "METHOD path/{param}" patterns to
 * handlers and writes their replies as JSON.
 */
package com.dorvelio.xqwk.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router implements HttpHandler {

    /** Answers one request: a Reply (or any object Gson can write), or raw bytes for files. */
    public interface Handler {
        Object handle(Request request);
    }

    /** Raw bytes with their content type (file downloads). */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final java.util.function.Predicate<Request> when;

        Route(String method, String pattern, java.util.function.Predicate<Request> when, Handler handler) {
            this.method = method;
            this.segments = trim(pattern).split("/");
            this.when = when;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    /** Adds a route, e.g. on("GET", "v1/userinfo/{id}", handler). The first added match wins. */
    public synchronized void on(String method, String pattern, Handler handler) {
        on(method, pattern, null, handler);
    }

    /** A route that takes only the requests [when] accepts (two parts sharing one path). */
    public synchronized void on(String method, String pattern, java.util.function.Predicate<Request> when, Handler handler) {
        routes.add(new Route(method.toUpperCase(), pattern, when, handler));
    }

    public synchronized int routeCount() {
        return routes.size();
    }

    private static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Object result;
        int status = 200;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            String path = trim(exchange.getRequestURI().getRawPath());
            String[] segments = path.split("/");
            for (int i = 0; i < segments.length; i++) {
                segments[i] = Request.decode(segments[i]);
            }
            Request request = new Request(exchange.getRequestMethod().toUpperCase(), path,
                    exchange.getRequestURI().getRawQuery(), headers, Request.readAll(exchange.getRequestBody()));
            Route found = null;
            Map<String, String> params = null;
            synchronized (this) {
                for (Route r : routes) {
                    params = r.match(request.method, segments);
                    if (params != null && (r.when == null || r.when.test(request))) {
                        found = r;
                        break;
                    }
                }
            }
            if (found == null) {
                status = 404;
                result = Reply.of(404, "no such endpoint: " + request.method + " " + path);
            } else {
                request.pathParams.putAll(params);
                try {
                    result = found.handler.handle(request);
                } catch (ApiError e) {
                    result = Reply.of(e.code, e.getMessage());
                }
            }
            BackendServer.log(request.method + " " + path + " " + request.params.keySet() + " -> "
                    + (result instanceof Map ? ((Map<?, ?>) result).get("code") : "data"));
        } catch (RuntimeException e) {
            status = 500;
            result = Reply.of(1003, "server error: " + e);
            e.printStackTrace();
        }
        byte[] out;
        String type;
        if (result instanceof Raw) {
            out = ((Raw) result).bytes;
            type = ((Raw) result).contentType;
        } else {
            out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
