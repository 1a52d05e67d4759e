/*
 * Stand-in for the EZVIZ open platform (the camera cloud at open.ys7.com that the EZVIZ Open SDK
 * and the app's HKHttpClient talk to), which cannot be reached here. A small HTTP server on
 * 127.0.0.1 that keeps accounts, access tokens and cameras in memory and answers form POSTs to
 * /api/lapp/<operation> with {"code":"200","msg":"...","data":...}; any other code is an error.
 * The cameras themselves are not here: registerCamera puts one online with the verify code printed
 * on it, releaseFirmware offers it a newer firmware. Point the system property ezviz.openapi.url
 * (read by HKHttpClient and the EZOpenSDK stand-in) at url().
 */
package com.videogo.openapi.cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EzvizCloudServer {
    public static final String URL_PROPERTY = "ezviz.openapi.url";

    /** Error codes of the open API. */
    public static final int TOKEN_INVALID = 10002;
    public static final int PARAM_ERROR = 10001;
    public static final int DEVICE_NOT_EXIST = 20002;
    public static final int VERIFY_CODE_WRONG = 20010;
    public static final int ADDED_BY_YOURSELF = 20020;
    public static final int ADDED_BY_OTHERS = 20022;
    public static final int NO_NEW_FIRMWARE = 20026;

    /** A camera the cloud knows: online since registerCamera, owned by the account that added it. */
    private static class Camera {
        final String serial;
        final String verifyCode;
        String owner;
        String name;
        int encrypt = 1;
        int shield;
        int cardStatus;
        int formatRate = 100;
        String version = "V5.1.0 build 180101";
        String latestVersion = version;
        int upgradeStatus = -1;
        int upgradeProgress;

        Camera(String serial, String verifyCode) {
            this.serial = serial;
            this.verifyCode = verifyCode;
            this.name = serial;
        }

        JSONObject info() throws Exception {
            return new JSONObject().put("deviceSerial", serial).put("deviceName", name)
                    .put("status", 1).put("isEncrypt", encrypt).put("defence", 0);
        }
    }

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final StandInServer server;

    public EzvizCloudServer() throws IOException {
        server = new StandInServer(0, "/api/lapp/", this::handle);
    }

    public String url() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    /** The account's access token, made on first request (what the app's backend fetches with its app key). */
    public synchronized String accessToken(String account) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(account)) {
                return e.getKey();
            }
        }
        String token = "at." + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    /** A camera comes online. */
    public synchronized void registerCamera(String serial, String verifyCode) {
        cameras.put(serial, new Camera(serial, verifyCode));
    }

    /** A newer firmware is published for the camera. */
    public synchronized void releaseFirmware(String serial, String version) {
        cameras.get(serial).latestVersion = version;
    }

    /** The camera reports its memory card: 0 in use, 1 faulty, 2 not formatted. */
    public synchronized void setCardStatus(String serial, int status) {
        cameras.get(serial).cardStatus = status;
    }

    /** The camera leaves the account that added it (the app's backend removes it from a house). */
    public synchronized void unbind(String serial) {
        Camera camera = cameras.get(serial);
        if (camera != null) {
            camera.owner = null;
            camera.name = serial;
        }
    }

    /** Lens shield (privacy cover) of a camera, as the app's backend sets and reads it; -1 for an unknown camera. */
    public synchronized int shield(String serial) {
        Camera camera = cameras.get(serial);
        return camera == null ? -1 : camera.shield;
    }

    public synchronized void setShield(String serial, int enable) {
        Camera camera = cameras.get(serial);
        if (camera != null) {
            camera.shield = enable;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> p = StandInServer.form(StandInServer.read(exchange.getRequestBody()), new HashMap<>());
            String op = exchange.getRequestURI().getPath().substring("/api/lapp/".length());
            reply = new JSONObject().put("code", "200").put("msg", "操作成功!");
            Object data = answer(op, p);
            if (data != null) {
                reply.put("data", data);
            }
        } catch (CloudError e) {
            reply = new JSONObject();
            try {
                reply.put("code", String.valueOf(e.code)).put("msg", e.getMessage());
            } catch (Exception ignored) {
                // put only fails on a null key
            }
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("code", "49999").put("msg", "数据异常");
            } catch (Exception ignored) {
                // put only fails on a null key
            }
        }
        StandInServer.sendJson(exchange, reply.toString());
    }

    private synchronized Object answer(String op, Map<String, String> p) throws Exception {
        String account = tokens.get(p.get("accessToken"));
        if (account == null) {
            throw new CloudError(TOKEN_INVALID, "accessToken异常或被加密");
        }
        String serial = p.get("deviceSerial");
        if (op.equals("device/list")) {
            JSONArray list = new JSONArray();
            for (Camera camera : cameras.values()) {
                if (account.equals(camera.owner)) {
                    list.put(camera.info());
                }
            }
            return list;
        }
        Camera camera = cameras.get(serial);
        if (camera == null) {
            throw new CloudError(DEVICE_NOT_EXIST, "设备不存在");
        }
        if (op.equals("device/probe") || op.equals("device/add")) {
            if (account.equals(camera.owner)) {
                throw new CloudError(ADDED_BY_YOURSELF, "设备已被自己添加");
            } else if (camera.owner != null) {
                throw new CloudError(ADDED_BY_OTHERS, "设备已被别人添加");
            }
            if (op.equals("device/probe")) {
                return new JSONObject().put("status", 1);
            }
            checkCode(camera, p);
            camera.owner = account;
            return null;
        }
        if (!account.equals(camera.owner)) {
            throw new CloudError(DEVICE_NOT_EXIST, "该用户不拥有该设备");
        }
        switch (op) {
            case "device/info":
                return camera.info();
            case "device/delete":
                camera.owner = null;
                camera.name = serial;
                return null;
            case "device/name/update":
                camera.name = p.get("deviceName");
                return null;
            case "device/encrypt/on":
            case "device/encrypt/off":
                checkCode(camera, p);
                camera.encrypt = op.endsWith("on") ? 1 : 0;
                return null;
            case "device/scene/switch/set":
                camera.shield = "1".equals(p.get("enable")) ? 1 : 0;
                return null;
            case "device/scene/switch/status":
                return new JSONObject().put("deviceSerial", serial).put("enable", camera.shield);
            case "device/mirror":
                return null;
            case "device/storage":
                // a format in progress moves on by half at each look
                if (camera.cardStatus == 3 && (camera.formatRate += 50) >= 100) {
                    camera.cardStatus = 0;
                }
                return new JSONArray().put(new JSONObject().put("index", 0)
                        .put("status", camera.cardStatus).put("formatRate", camera.formatRate));
            case "device/format":
                camera.cardStatus = 3;
                camera.formatRate = 0;
                return null;
            case "device/version/info":
                return new JSONObject().put("currentVersion", camera.version)
                        .put("latestVersion", camera.latestVersion)
                        .put("isNeedUpgrade", camera.version.equals(camera.latestVersion) ? 0 : 1);
            case "device/upgrade":
                if (camera.version.equals(camera.latestVersion)) {
                    throw new CloudError(NO_NEW_FIRMWARE, "设备已是最新版本");
                }
                camera.upgradeStatus = 0;
                camera.upgradeProgress = 0;
                return null;
            case "device/upgrade/status":
                // each look moves the upgrade on: download by halves, reboot, done
                if (camera.upgradeStatus == 0 && (camera.upgradeProgress += 50) >= 100) {
                    camera.upgradeStatus = 1;
                } else if (camera.upgradeStatus == 1) {
                    camera.upgradeStatus = 2;
                    camera.version = camera.latestVersion;
                }
                return new JSONObject().put("status", camera.upgradeStatus).put("progress", camera.upgradeProgress);
            default:
                throw new CloudError(PARAM_ERROR, "no such operation " + op);
        }
    }

    private static void checkCode(Camera camera, Map<String, String> p) throws CloudError {
        if (!camera.verifyCode.equals(p.get("validateCode"))) {
            throw new CloudError(VERIFY_CODE_WRONG, "设备验证码错误");
        }
    }

    private static class CloudError extends Exception {
        final int code;

        CloudError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
