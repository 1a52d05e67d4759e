package com.branoro.basecore.ai.b2b.core.net.retrofit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A small B2B home backend on 127.0.0.1 for the tests: it keeps its own access and refresh tokens,
 * answers token refresh, the app update check and the WAN device lookup, and rejects an expired
 * access token with errorCode 3000 as the real backend does.
 */
public class LocalHomeServer {

    public String accessToken = "token-1";
    public String refreshToken = "refresh-1";
    public String latestVersion = "9.9.9";
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public LocalHomeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Expires the current access token: the next call with it gets errorCode 3000. */
    public void expireAccessToken() {
        accessToken = "token-" + UUID.randomUUID();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject body;
        try {
            String text = read(exchange.getRequestBody());
            body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            requests.add(path + " " + body);
            JSONObject reply = new JSONObject().put("msgId", body.optString("msgId"));
            if (path.equals("/sl/cas/authorize/token/refresh")) {
                if (refreshToken.equals(body.optString("refreshToken"))) {
                    accessToken = "token-" + UUID.randomUUID();
                    refreshToken = "refresh-" + UUID.randomUUID();
                    reply.put("errorCode", 0).put("data", new JSONObject()
                            .put("accessToken", accessToken).put("refreshToken", refreshToken)
                            .put("userId", "u1").put("mobile", "13800000000").put("nickname", "n").put("salt", "s"));
                } else {
                    reply.put("errorCode", 3141).put("msg", "refresh token expired");
                }
            } else if (!accessToken.equals(auth)) {
                reply.put("errorCode", 3000).put("msg", "access token expired");
            } else if (path.equals("/sl/home/update/app/main/check")) {
                reply.put("errorCode", 0).put("data", new JSONObject().put("latestVer", latestVersion)
                        .put("latestVerDesc", "fixes").put("latestVerUrl", baseUrl() + "/app/app-release.apk"));
            } else if (path.equals("/appliance/rand/getid")) {
                String code = body.optJSONObject("data") == null ? "" : body.optJSONObject("data").optString("randomCode");
                if (code.isEmpty()) {
                    reply.put("errorCode", 1001).put("msg", "randomCode is empty");
                } else {
                    reply.put("errorCode", 0).put("data", new JSONObject().put("applianceId", "appl-" + code));
                }
            } else {
                reply.put("errorCode", 1007).put("msg", "no such path " + path);
            }
            send(exchange, reply.toString());
        } catch (Exception e) {
            send(exchange, "not json");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
