/*
 * Part of the backend stand-in (see BackendServer): the community cameras. The app backend gives a
 * village's camera-cloud key and access token (device/camera/appkey); the camera cloud's open API
 * (the api/lapp paths the monitor screens call, a server that cannot be had) is answered here too,
 * in the cloud's envelope {"code": "200", "msg": ..., "data": ...}, over the village's cameras
 * (table cameras). Pan/tilt moves are kept on the camera; a snapshot is a picture drawn here and
 * served from the store's files. The cameras and their video are not rebuilt.
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class CameraEndpoints implements Endpoints {

    static final int NO_CAMERAS = 1301;
    /** The cloud's codes. */
    static final String OK = "200";
    static final String BAD_TOKEN = "10002";
    static final String NO_DEVICE = "20002";
    static final String BAD_DIRECTION = "60000";
    static final String OFFLINE = "20007";

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "device/camera/appkey/{villageid}", r -> appKey(store, r));
        router.on("POST", "api/lapp/camera/list", r -> cameraList(store, r));
        router.on("POST", "api/lapp/device/list", r -> deviceList(store, r));
        router.on("POST", "api/lapp/device/ptz/start", r -> ptz(store, r, true));
        router.on("POST", "api/lapp/device/ptz/stop", r -> ptz(store, r, false));
        router.on("POST", "api/lapp/device/capture", r -> capture(store, r));
    }

    @Override
    public void seed(Store store) {
        store.put("camera_accounts", "1", account("ak-village-1", 2));
        store.put("camera_accounts", "2", account("ak-village-2", 1));
        store.put("cameras", "C10001-1", camera("1", "C10001", 1, "东门", 1));
        store.put("cameras", "C10002-1", camera("1", "C10002", 1, "地下车库", 0));
        store.put("cameras", "C20001-1", camera("2", "C20001", 1, "南门", 1));
    }

    private static Map<String, Object> account(String appKey, int type) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("app_key", appKey);
        a.put("camera_type", type);
        return a;
    }

    private static Map<String, Object> camera(String village, String serial, int channel, String name, int status) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("villageID", village);
        c.put("deviceSerial", serial);
        c.put("channelNo", channel);
        c.put("channelName", name);
        c.put("status", status);
        c.put("ptz", "");
        return c;
    }

    /** The village's camera-cloud key and a fresh access token for it. */
    private Object appKey(Store store, Request r) {
        String village = r.get("villageid");
        Map<String, Object> account = store.get("camera_accounts", village);
        if (account == null) {
            throw new ApiError(NO_CAMERAS, "该小区暂无监控");
        }
        String token = "at." + UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("villageID", village);
        store.put("camera_tokens", token, t);
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("app_key", Store.text(account.get("app_key")));
        key.put("camera_token", token);
        key.put("camera_type", Store.integer(account.get("camera_type")));
        return Reply.ok().with("device_camera_appkey", key);
    }

    private static Map<String, Object> cloud(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    /** The village of the request's access token, or null. */
    private static String village(Store store, Request r) {
        Map<String, Object> t = store.get("camera_tokens", r.str("accessToken"));
        return t == null ? null : Store.text(t.get("villageID"));
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, Request r, Object data) {
        int start = Math.max(0, r.integer("pageStart", 0));
        int size = Math.max(1, r.integer("pageSize", 10));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", all.size());
        page.put("page", start);
        page.put("size", size);
        Map<String, Object> m = cloud(OK, "操作成功!");
        m.put("page", page);
        m.put("data", data);
        return m;
    }

    private static List<Map<String, Object>> pageOf(List<Map<String, Object>> all, Request r) {
        int start = Math.max(0, r.integer("pageStart", 0));
        int size = Math.max(1, r.integer("pageSize", 10));
        int from = Math.min(all.size(), start * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Object cameraList(Store store, Request r) {
        String village = village(store, r);
        if (village == null) {
            return cloud(BAD_TOKEN, "accessToken异常或被加密");
        }
        List<Map<String, Object>> all = store.find("cameras", "villageID", village);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : pageOf(all, r)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("deviceSerial", Store.text(c.get("deviceSerial")));
            item.put("channelNo", Store.integer(c.get("channelNo")));
            item.put("channelName", Store.text(c.get("channelName")));
            item.put("status", Store.integer(c.get("status")));
            // Every camera gets the same fixed sharing, encryption, video-level and permission
            // values, plus an empty cover picture address, whatever its record holds; the cloud
            // reports these for each camera.
            item.put("isShared", "0");
            item.put("picUrl", "");
            item.put("isEncrypt", 0);
            item.put("videoLevel", 2);
            item.put("permission", -1);
            out.add(item);
        }
        return page(all, r, out);
    }

    private Object deviceList(Store store, Request r) {
        String village = village(store, r);
        if (village == null) {
            return cloud(BAD_TOKEN, "accessToken异常或被加密");
        }
        List<Map<String, Object>> all = store.find("cameras", "villageID", village);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : pageOf(all, r)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("deviceSerial", Store.text(c.get("deviceSerial")));
            item.put("deviceName", Store.text(c.get("channelName")));
            item.put("status", Store.integer(c.get("status")));
            // Every device reports the same fixed model and firmware strings and no defence mode,
            // whatever camera the record stands for; the cloud gives each device's own values.
            item.put("deviceType", "CS-C6");
            item.put("deviceVersion", "V5.2.7");
            item.put("defence", 0);
            out.add(item);
        }
        return page(all, r, out);
    }

    /** The token's camera of the request (deviceSerial, channelNo), or an error envelope. */
    private static Object cameraOf(Store store, Request r) {
        String village = village(store, r);
        if (village == null) {
            return cloud(BAD_TOKEN, "accessToken异常或被加密");
        }
        Map<String, Object> c = store.get("cameras", r.str("deviceSerial") + "-" + r.str("channelNo"));
        if (c == null || !Store.text(c.get("villageID")).equals(village)) {
            return cloud(NO_DEVICE, "设备不存在");
        }
        if (Store.integer(c.get("status")) != 1) {
            return cloud(OFFLINE, "设备不在线");
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private Object ptz(Store store, Request r, boolean start) {
        Object found = cameraOf(store, r);
        Map<String, Object> c = (Map<String, Object>) found;
        if (!c.containsKey("id")) {
            return found;
        }
        String direction = r.str("direction");
        if (!direction.matches("[0-9]|1[01]")) {
            return cloud(BAD_DIRECTION, "云台方向参数错误");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("ptz", start ? direction : "");
        store.update("cameras", Store.text(c.get("id")), fields);
        return cloud(OK, "操作成功!");
    }

    @SuppressWarnings("unchecked")
    private Object capture(Store store, Request r) {
        Object found = cameraOf(store, r);
        Map<String, Object> c = (Map<String, Object>) found;
        if (!c.containsKey("id")) {
            return found;
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.drawString(Store.text(c.get("channelName")) + " " + DoorEndpoints.now(), 10, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String path = store.saveFile("capture.png", png.toByteArray(), "image/png");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("picUrl", "http://" + r.header("Host") + "/" + path);
        Map<String, Object> m = cloud(OK, "操作成功!");
        m.put("data", data);
        return m;
    }
}
