/*
 * Stand-in for the Lechange (LC) open platform, the camera cloud behind com.lorreno.opensdk and
 * lorreno.business.Business, which cannot be reached here. A small HTTP server on 127.0.0.1 that
 * keeps user tokens and devices in memory and answers POST /<method> with a body
 * {"method":"...","params":{...}} by {"result":{"code":"0","msg":"...","data":{...}}}; any other
 * code is an error. The devices themselves are not here: registerDevice puts one online with the
 * security code on its label, setOnline takes it off or back on the network, addNetwork gives it
 * a Wi-Fi network around it (after joining another one it is offline for one request), releaseFirmware
 * offers it a newer firmware and addRecord stores a recording on its card. Point the system
 * property lorreno.openapi.url (Business) at url(); the app's backend stand-in calls answer().
 */
package com.lorreno.opensdk.cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A fake camera cloud whose token-to-account map and device table are guarded by the instance
 * lock, so the test-setup methods, answer and the HTTP handler thread see one consistent state.
 * handle parses the JSON body and wraps either answer's data or a CloudError's code and message in
 * a result envelope. When parsing or anything else in that step throws, it sends an empty object.
 * answer checks the token first and serves deviceList. It then resolves the device and handles the
 * bind check, the online check and binding for any token holder. Only after that does it require
 * ownership and an online device for the remaining methods.
 */
public class LechangeCloudServer {
    public static final String URL_PROPERTY = "lorreno.openapi.url";

    public static final int TOKEN_INVALID = 1002;
    public static final int DEVICE_NOT_EXIST = 1001;
    public static final int CODE_WRONG = 3041;
    public static final int BOUND_BY_OTHERS = 3042;
    public static final int WIFI_PASSWORD_WRONG = 3051;
    public static final int NO_NEW_FIRMWARE = 3061;
    /** The device is offline (it is joining a new Wi-Fi network, say). */
    public static final int DEVICE_OFFLINE = 9999;
    public static final int NO_SUCH_METHOD = 1009;

    private static class Device {
        final String id;
        final String code;
        String owner;
        String version = "2.680.0000000.6.R";
        String newVersion;
        boolean online = true;
        boolean reverse;
        boolean alarm;
        boolean cover;
        /** joining a new network: offline for the next request */
        boolean rejoining;
        /** ssid -> [bssid, password] of the networks the device sees; connected is the linked one */
        final Map<String, String[]> networks = new LinkedHashMap<>();
        String connected;
        final List<long[]> records = new ArrayList<>();

        Device(String id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final StandInServer server;

    public LechangeCloudServer() throws IOException {
        server = new StandInServer(0, "/", this::handle);
    }

    public String url() {
        return server.url() + "/";
    }

    public void stop() {
        server.stop();
    }

    /** The user token of an account, made on first request. */
    public synchronized String userToken(String account) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(account)) {
                return e.getKey();
            }
        }
        String token = "lc." + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    public synchronized void registerDevice(String deviceId, String code) {
        devices.put(deviceId, new Device(deviceId, code));
    }

    public synchronized void setOnline(String deviceId, boolean online) {
        devices.get(deviceId).online = online;
    }

    public synchronized void addNetwork(String deviceId, String ssid, String bssid, String password, boolean connected) {
        Device device = devices.get(deviceId);
        device.networks.put(ssid, new String[]{bssid, password});
        if (connected) {
            device.connected = ssid;
        }
    }

    public synchronized void releaseFirmware(String deviceId, String version) {
        devices.get(deviceId).newVersion = version;
    }

    public synchronized void addRecord(String deviceId, long beginMs, long endMs) {
        devices.get(deviceId).records.add(new long[]{beginMs, endMs});
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject result = new JSONObject();
        try {
            JSONObject body = new JSONObject(StandInServer.read(exchange.getRequestBody()));
            try {
                JSONObject data = answer(body.optString("method"), body.optJSONObject("params"));
                result.put("code", "0").put("msg", "操作成功").put("data", data);
            } catch (CloudError e) {
                result.put("code", String.valueOf(e.code)).put("msg", e.getMessage());
            }
            result = new JSONObject().put("result", result);
        } catch (Exception e) {
            result = new JSONObject();
        }
        StandInServer.sendJson(exchange, result.toString());
    }

    /** Runs one open API method for the user whose token params carries; returns result.data. */
    public synchronized JSONObject answer(String method, JSONObject params) throws Exception {
        if (params == null) {
            params = new JSONObject();
        }
        String account = tokens.get(params.optString("token"));
        if (account == null) {
            throw new CloudError(TOKEN_INVALID, "token无效");
        }
        JSONObject data = new JSONObject();
        if (method.equals("deviceList")) {
            JSONArray list = new JSONArray();
            for (Device device : devices.values()) {
                if (account.equals(device.owner)) {
                    list.put(new JSONObject().put("deviceId", device.id)
                            .put("channels", new JSONArray().put(new JSONObject().put("channelId", 0))));
                }
            }
            return data.put("devices", list);
        }
        Device device = devices.get(params.optString("deviceId"));
        if (device == null) {
            throw new CloudError(DEVICE_NOT_EXIST, "设备不存在");
        }
        switch (method) {
            case "checkDeviceBindOrNot":
                return data.put("isBind", device.owner != null).put("isMine", account.equals(device.owner));
            case "deviceOnline":
                return data.put("onLine", device.online ? 1 : 0);
            case "bindDevice":
                if (device.owner != null && !account.equals(device.owner)) {
                    throw new CloudError(BOUND_BY_OTHERS, "设备已被他人绑定");
                }
                if (!device.code.equals(params.optString("code"))) {
                    throw new CloudError(CODE_WRONG, "设备安全码错误");
                }
                device.owner = account;
                return data;
            default:
                break;
        }
        if (!account.equals(device.owner)) {
            throw new CloudError(DEVICE_NOT_EXIST, "设备不属于该用户");
        }
        if (!device.online || device.rejoining) {
            device.rejoining = false;
            throw new CloudError(DEVICE_OFFLINE, "设备离线");
        }
        switch (method) {
            case "unBindDevice":
                device.owner = null;
                return data;
            case "wifiAround": {
                JSONArray wlan = new JSONArray();
                for (Map.Entry<String, String[]> e : device.networks.entrySet()) {
                    wlan.put(new JSONObject().put("ssid", e.getKey()).put("bssid", e.getValue()[0])
                            .put("linkStatus", e.getKey().equals(device.connected) ? 2 : 0));
                }
                return data.put("enable", true).put("wLan", wlan);
            }
            case "controlDeviceWifi": {
                String[] network = device.networks.get(params.optString("ssid"));
                if (network == null || !network[1].equals(params.optString("password"))) {
                    throw new CloudError(WIFI_PASSWORD_WRONG, "Wi-Fi 连接失败");
                }
                device.connected = params.optString("ssid");
                device.rejoining = true;
                return data;
            }
            case "deviceVersionList": {
                JSONObject version = new JSONObject().put("deviceId", device.id).put("version", device.version)
                        .put("canBeUpgrade", device.newVersion != null);
                if (device.newVersion != null) {
                    version.put("upgradeInfo", new JSONObject().put("version", device.newVersion).put("description", "修复已知问题"));
                }
                return data.put("deviceVersionList", new JSONArray().put(version));
            }
            case "upgradeDevice":
                if (device.newVersion == null) {
                    throw new CloudError(NO_NEW_FIRMWARE, "已是最新版本");
                }
                device.version = device.newVersion;
                device.newVersion = null;
                return data;
            case "deviceInfo":
                return data.put("version", device.version);
            case "frameReverseStatus":
                return data.put("direction", device.reverse ? "reverse" : "normal");
            case "setFrameReverseStatus":
                device.reverse = "reverse".equals(params.optString("direction"));
                return data;
            case "getDeviceAlarmPlan":
                return data.put("rules", new JSONArray().put(new JSONObject().put("enable", device.alarm)));
            case "modifyDeviceAlarmStatus":
                device.alarm = params.optBoolean("enable");
                return data;
            case "getDeviceCameraStatus":
                return data.put("status", device.cover ? "on" : "off");
            case "setDeviceCameraStatus":
                device.cover = params.optInt("enable") == 1;
                return data;
            case "queryLocalRecords": {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                long begin = format.parse(params.optString("beginTime")).getTime();
                long end = format.parse(params.optString("endTime")).getTime();
                JSONArray records = new JSONArray();
                for (long[] record : device.records) {
                    if (record[0] < end && record[1] > begin) {
                        records.put(new JSONObject().put("beginTime", format.format(record[0]))
                                .put("endTime", format.format(record[1])).put("type", "All"));
                    }
                }
                return data.put("records", records);
            }
            default:
                throw new CloudError(NO_SUCH_METHOD, "no such method " + method);
        }
    }

    /** An error answer of the cloud: its code and message. */
    public static class CloudError extends Exception {
        public final int code;

        CloudError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
