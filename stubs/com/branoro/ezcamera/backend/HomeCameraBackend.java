/*
 * Stand-in for the camera routes of the smart-home backend (the "/sl/home/..." server that
 * basecore's RetrofitManager.BASE_URL names), which cannot be had: a small HTTP server on
 * 127.0.0.1 that keeps the cameras of each house in memory and answers in the envelope
 * {"errorCode":0,"msg":"...","msgId":"...","data":{...}} that MSHomeConverterFactory reads. Like
 * the real backend it fetches the clouds' tokens for the house owner's account and relays camera
 * requests to the cloud stand-ins it is given (EzvizCloudServer for EZVIZ "ys" cameras,
 * LechangeCloudServer for Lechange "lc" ones), wrapping a Lechange answer as data.data (the
 * cover status as data itself). An
 * account gets EZVIZ tokens once the service is open for it (else 3010 "10011"): openYsService, or
 * the user signed in with signIn asks for an SMS code (sentSmsCode) and registers with it.
 * Point RetrofitManager.BASE_URL at url().
 */
package com.branoro.ezcamera.backend;

import com.lorreno.opensdk.cloud.LechangeCloudServer;
import com.sun.net.httpserver.HttpExchange;
import com.videogo.openapi.cloud.EzvizCloudServer;

import org.json.JSONObject;

import standin.StandInServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HomeCameraBackend {
    public static final int YS_NOT_OPENED = 3010;
    public static final int DEVICE_EXISTS = 1301;
    public static final int DEVICE_NOT_FOUND = 1302;
    public static final int NO_SUCH_PATH = 1007;
    public static final int NOT_SIGNED_IN = 1403;
    public static final int SMS_CODE_WRONG = 3011;

    /** A camera of a house. */
    private static class Camera {
        final String devCode;
        final String serial;
        final String houseId;
        final String verifyCode;
        final boolean lechange;
        String name;

        Camera(String devCode, String serial, String houseId, String verifyCode, boolean lechange, String name) {
            this.devCode = devCode;
            this.serial = serial;
            this.houseId = houseId;
            this.verifyCode = verifyCode;
            this.lechange = lechange;
            this.name = name;
        }

        JSONObject toJson() throws Exception {
            // the device's extra attributes travel as JSON text
            return new JSONObject().put("devCode", devCode).put("deviceSerial", serial)
                    .put("verificationCode", verifyCode).put("devName", name).put("houseId", houseId)
                    .put("extraAttr", new JSONObject().put("verificationCode", verifyCode).toString());
        }
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final EzvizCloudServer ezviz;
    private final LechangeCloudServer lechange;
    private final Map<String, String> houseOwners = new HashMap<>();
    private final Set<String> ysAccounts = new HashSet<>();
    /** signed-in users by the Authorization token the app sends, and the SMS codes sent to them */
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private int lastDevCode = 100;
    private final StandInServer server;

    public HomeCameraBackend(EzvizCloudServer ezviz, LechangeCloudServer lechange) throws IOException {
        this.ezviz = ezviz;
        this.lechange = lechange;
        server = new StandInServer(0, "/sl/home/", this::handle);
    }

    public String url() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    public synchronized void addHouse(String houseId, String ownerAccount) {
        houseOwners.put(houseId, ownerAccount);
    }

    public synchronized void openYsService(String account) {
        ysAccounts.add(account);
    }

    /** The account signed in with the Authorization token. */
    public synchronized void signIn(String authToken, String account) {
        users.put(authToken, account);
    }

    /** The last SMS code sent to the account (the phone is not here). */
    public synchronized String sentSmsCode(String account) {
        return smsCodes.get(account);
    }

    /** The name the house gives the camera, or null when no house has it. */
    public synchronized String cameraName(String serial) {
        Camera camera = bySerial(serial);
        return camera == null ? null : camera.name;
    }

    /** The house's devCode of the camera, or null when no house has it. */
    public synchronized String devCode(String serial) {
        Camera camera = bySerial(serial);
        return camera == null ? null : camera.devCode;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String text = StandInServer.read(exchange.getRequestBody());
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            reply.put("msgId", body.optString("msgId"));
            try {
                String user = users.get(exchange.getRequestHeaders().getFirst("Authorization"));
                Object data = answer(exchange.getRequestURI().getPath(), body, user);
                reply.put("errorCode", 0).put("msg", "").put("data", data == null ? new JSONObject() : data);
            } catch (ApiError e) {
                reply.put("errorCode", e.code).put("msg", e.getMessage());
            } catch (LechangeCloudServer.CloudError e) {
                reply.put("errorCode", e.code).put("msg", e.getMessage());
            }
        } catch (Exception e) {
            reply = new JSONObject();
        }
        StandInServer.sendJson(exchange, reply.toString());
    }

    private synchronized Object answer(String path, JSONObject p, String user) throws Exception {
        String route = path.substring("/sl/home/".length());
        if (route.startsWith("device/third/lc/device/")) {
            return relayToLechange(route.substring("device/third/lc/device/".length()), p);
        }
        switch (route) {
            case "device/third/ys/token/getAccessToken": {
                String phone = p.optString("phone");
                if (!ysAccounts.contains(phone)) {
                    throw new ApiError(YS_NOT_OPENED, "10011 萤石服务未开通");
                }
                return new JSONObject().put("accessToken", ezviz.accessToken(phone));
            }
            case "device/third/ys/msg/server/openYSService/smsCode":
                smsCodes.put(signedIn(user), String.valueOf(100000 + new Random().nextInt(900000)));
                return null;
            case "device/third/ys/register":
                if (!p.optString("smsCode").equals(smsCodes.get(signedIn(user)))) {
                    throw new ApiError(SMS_CODE_WRONG, "验证码错误");
                }
                ysAccounts.add(user);
                return null;
            case "device/third/ys/device/add":
                return add(p.optString("deviceSerial"), p.optString("houseId"), p.optString("verificationCode"), false, null).toJson();
            case "device/third/ys/device/get":
                return found(bySerial(p.optString("deviceSerial"))).toJson();
            case "device/third/ys/camera/cover/set":
                found(bySerial(p.optString("deviceSerial")));
                ezviz.setShield(p.optString("deviceSerial"), p.optInt("enable"));
                return null;
            case "device/third/ys/camera/cover/get":
                found(bySerial(p.optString("deviceSerial")));
                return new JSONObject().put("enable", ezviz.shield(p.optString("deviceSerial")));
            case "device/third/lc/user/token/get":
                return new JSONObject().put("userToken", lechange.userToken(owner(p.optString("houseId"))));
            case "device/bind": {
                JSONObject d = p.optJSONObject("data");
                String houseId = p.optString("houseId");
                lechange.answer("bindDevice", new JSONObject().put("token", lechange.userToken(owner(houseId)))
                        .put("deviceId", d.optString("sn")).put("code", d.optString("code")));
                return add(d.optString("sn"), houseId, d.optString("code"), true, d.optString("devName")).toJson();
            }
            case "device/get/info":
                return found(cameras.get(p.optString("devCode"))).toJson();
            case "device/update": {
                Camera camera = found(cameras.get(p.optString("devCode")));
                JSONObject info = p.optJSONObject("info");
                if (info != null && info.has("devName")) {
                    camera.name = info.optString("devName");
                }
                return camera.toJson();
            }
            case "device/del": {
                // Lechange screens name the camera by its serial, EZVIZ ones by its devCode
                Camera camera = cameras.get(p.optString("devCode"));
                camera = found(camera != null ? camera : bySerial(p.optString("devCode")));
                cameras.remove(camera.devCode);
                if (camera.lechange) {
                    lechange.answer("unBindDevice", new JSONObject().put("token", lechange.userToken(owner(camera.houseId)))
                            .put("deviceId", camera.serial));
                } else {
                    ezviz.unbind(camera.serial);
                }
                return null;
            }
            default:
                throw new ApiError(NO_SUCH_PATH, "no such path " + path);
        }
    }

    /** A Lechange device route: the same request to the cloud for the house owner, its answer as data.data. */
    private Object relayToLechange(String route, JSONObject p) throws Exception {
        String method;
        switch (route) {
            case "check/online":
                method = "deviceOnline";
                break;
            case "getWifiAround":
                method = "wifiAround";
                break;
            case "deviceVersion":
                method = "deviceVersionList";
                break;
            case "getInfo":
                method = "deviceInfo";
                break;
            case "reverse":
                method = "setFrameReverseStatus";
                break;
            case "cover":
                method = "setDeviceCameraStatus";
                break;
            case "cover/status":
                method = "getDeviceCameraStatus";
                break;
            case "frameReverseStatus":
            case "getDeviceAlarmPlan":
            case "modifyDeviceAlarmStatus":
            case "checkDeviceBindOrNot":
            case "controlDeviceWifi":
            case "upgradeDevice":
            case "queryLocalRecords":
                method = route;
                break;
            default:
                throw new ApiError(NO_SUCH_PATH, "no such path " + route);
        }
        JSONObject params = new JSONObject(p.toString());
        params.put("token", lechange.userToken(owner(p.optString("houseId"))));
        params.put("deviceId", p.optString("deviceSerial"));
        JSONObject answer = lechange.answer(method, params);
        // the cover status comes back at the top level of data, the rest under data.data
        return route.equals("cover/status") ? answer : new JSONObject().put("data", answer);
    }

    private static String signedIn(String user) throws ApiError {
        if (user == null) {
            throw new ApiError(NOT_SIGNED_IN, "未登录");
        }
        return user;
    }

    private Camera add(String serial, String houseId, String verifyCode, boolean isLechange, String name) throws ApiError {
        owner(houseId);
        if (bySerial(serial) != null) {
            throw new ApiError(DEVICE_EXISTS, "设备已被添加");
        }
        Camera camera = new Camera(String.valueOf(++lastDevCode), serial, houseId, verifyCode, isLechange,
                name != null ? name : serial);
        cameras.put(camera.devCode, camera);
        return camera;
    }

    private String owner(String houseId) throws ApiError {
        String owner = houseOwners.get(houseId);
        if (owner == null) {
            throw new ApiError(DEVICE_NOT_FOUND, "家庭不存在");
        }
        return owner;
    }

    private Camera bySerial(String serial) {
        for (Iterator<Camera> it = cameras.values().iterator(); it.hasNext(); ) {
            Camera camera = it.next();
            if (camera.serial.equals(serial)) {
                return camera;
            }
        }
        return null;
    }

    private static Camera found(Camera camera) throws ApiError {
        if (camera == null) {
            throw new ApiError(DEVICE_NOT_FOUND, "设备不存在");
        }
        return camera;
    }
}
