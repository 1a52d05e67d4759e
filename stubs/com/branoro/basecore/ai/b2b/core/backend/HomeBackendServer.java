/*
 * Stand-in for the B2B home backend (the server behind basecore's RetrofitManager/ApiService, paths
 * of UrlConstants), which cannot be had: a small HTTP server on 127.0.0.1 keeping its own access and
 * refresh tokens, device bindings and weex plugins. It answers token refresh, the app and plugin
 * update checks (serving the plugin zips), the WAN device lookup by random code, the lookup of a
 * gateway come online by the Elian random code it heard (gatewaysByRandomCode), device binding, a
 * gateway's status (its bound record, online once come by Elian, else errorCode 1301) and a
 * house's bound devices (device/list), and rejects an expired access token with errorCode 3000 as the
 * real backend does. Point the app at it with the setting "basecore.home.url" (system property, or
 * environment BASECORE_HOME_URL), read by RetrofitManager.BASE_URL.
 * Run alone: java -cp <app test class path> com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer [port]
 */
package com.branoro.basecore.ai.b2b.core.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HomeBackendServer {

    public String accessToken = "token-1";
    public String refreshToken = "refresh-1";
    public String latestVersion = "9.9.9";
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Weex plugins by type: their latest version and zip, served at /plugins/<type>.zip. */
    public final Map<String, String> pluginVersions = new ConcurrentHashMap<>();
    public final Map<String, byte[]> pluginZips = new ConcurrentHashMap<>();
    /** Bound devices: device code -> the bind request's data. */
    public final Map<String, JSONObject> boundDevices = new ConcurrentHashMap<>();
    /** Gateways online after Elian configuration, by the random code they heard: their sn, devCode, modelNum, verificationCode. */
    public final Map<String, JSONObject> gatewaysByRandomCode = new ConcurrentHashMap<>();
    private final StandInServer server;

    public HomeBackendServer() throws IOException {
        this(0);
    }

    public HomeBackendServer(int port) throws IOException {
        server = new StandInServer(port, "/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        HomeBackendServer server = new HomeBackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("home backend stand-in on " + server.baseUrl() + " (access token " + server.accessToken
                + ", refresh token " + server.refreshToken + ")");
    }

    public String baseUrl() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    /** Expires the current access token: the next call with it gets errorCode 3000. */
    public void expireAccessToken() {
        accessToken = "token-" + UUID.randomUUID();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/plugins/") && path.endsWith(".zip")) {
            byte[] zip = pluginZips.get(path.substring("/plugins/".length(), path.length() - 4));
            requests.add(path);
            exchange.sendResponseHeaders(zip == null ? 404 : 200, zip == null ? -1 : zip.length);
            if (zip != null) {
                exchange.getResponseBody().write(zip);
            }
            exchange.close();
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject body;
        try {
            String text = StandInServer.read(exchange.getRequestBody());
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
            } else if (path.equals("/sl/home/device/get/gateway/code/by/randcode")) {
                JSONObject gateway = gatewaysByRandomCode.get(body.optString("randomCode"));
                reply.put("errorCode", 0).put("data", gateway == null ? new JSONObject() : gateway);
            } else if (path.equals("/sl/home/update/app/plugin/check")) {
                String type = body.optString("type");
                JSONObject data = new JSONObject();
                if (pluginVersions.containsKey(type)) {
                    data.put("latestVer", pluginVersions.get(type)).put("latestVerUrl", baseUrl() + "/plugins/" + type + ".zip");
                }
                reply.put("errorCode", 0).put("data", data);
            } else if (path.equals("/sl/home/device/bind")) {
                JSONObject data = body.optJSONObject("data");
                String sn = data == null ? "" : data.optString("sn");
                if (sn.isEmpty()) {
                    reply.put("errorCode", 1001).put("msg", "sn is empty");
                } else {
                    String devCode = data.has("devCode") ? data.optString("devCode") : data.optString("identifier");
                    boundDevices.put(devCode, data.put("houseId", body.optString("houseId")));
                    reply.put("errorCode", 0).put("data", new JSONObject().put("devCode", devCode));
                }
            } else if (path.equals("/sl/home/device/gateway/get/status")) {
                // a bound gateway (moved to another router) or one come online by Elian; else offline
                String devCode = body.optString("devCode");
                JSONObject gateway = boundDevices.get(devCode);
                for (JSONObject heard : gatewaysByRandomCode.values()) {
                    if (gateway == null && heard.optString("devCode").equals(devCode)) {
                        gateway = new JSONObject().put("devCode", devCode).put("online", true);
                    }
                }
                if (gateway == null) {
                    reply.put("errorCode", 1301).put("msg", "gateway offline");
                } else {
                    reply.put("errorCode", 0).put("data", gateway);
                }
            } else if (path.equals("/device/list")) {
                JSONArray list = new JSONArray();
                for (JSONObject device : boundDevices.values()) {
                    if (device.optString("houseId").equals(body.optString("houseId"))) {
                        list.put(device);
                    }
                }
                reply.put("errorCode", 0).put("data", new JSONObject().put("list", list));
            } else {
                reply.put("errorCode", 1007).put("msg", "no such path " + path);
            }
            StandInServer.sendJson(exchange, reply.toString());
        } catch (Exception e) {
            StandInServer.sendJson(exchange, "not json");
        }
    }
}
