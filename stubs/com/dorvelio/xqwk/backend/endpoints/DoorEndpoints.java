/*
 * Part of the backend stand-in (see BackendServer): door access and intercom. The doors a user
 * may open are those of the villages and rooms of the user's verified residencies (table doors:
 * kind "unit" doors serve the rooms listed in "rooms", "village" gates and "other" doors serve the
 * whole village); the app names the user of a door opening by the user's iBeacon UUID (my_uuid).
 * A door that is "online" takes the open command from the server; for the others the app opens
 * by Bluetooth and uploads its records later. QR-code locks (table qrlocks) hand out the vendor's
 * H5 page, served here too. Indoor intercom units are bound by the code printed on them (table
 * qrcodes) to one of the user's rooms (table devices).
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DoorEndpoints implements Endpoints {

    static final int NO_SUCH_DOOR = 1101;
    static final int NOT_YOUR_DOOR = 1102;
    static final int NO_SUCH_LOCK = 1103;
    static final int NO_SUCH_CODE = 1104;
    static final int DEVICE_IN_USE = 1105;
    static final int NO_SUCH_DEVICE = 1106;

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "v2/i-can-open-door-list/{userid}", r -> doorList(store, r));
        router.on("POST", "openthedoor", r -> openDoor(store, r));
        router.on("POST", "v1/open_door_record/bluetooth", r -> bluetoothRecord(store, r));
        router.on("GET", "guard/record", r -> records(store, r));
        router.on("GET", "qrlock/mylock/{userid}", r -> myLocks(store, r));
        router.on("GET", "qrlock/info/{uid}", r -> lockUrl(store, r));
        router.on("GET", "qrlock/h5/{uid}", r -> lockPage(store, r));
        router.on("GET", "qrcodescan/{qrcodeid}", r -> scan(store, r));
        router.on("POST", "indoor/config", r -> bindIndoor(store, r));
        router.on("GET", "device/devicelist", r -> devices(store, r));
        router.on("DELETE", "device/{uid}", r -> deleteDevice(store, r));
    }

    @Override
    public void seed(Store store) {
        store.put("doors", "d-1-u1", door("1", "unit", "1栋1单元门", "fda50693-a4e2-4fb1-afcf-c6eb07640101", "b-1-1", "8101", 1, "r-1-101"));
        store.put("doors", "d-1-g1", door("1", "village", "东门", "fda50693-a4e2-4fb1-afcf-c6eb07640001", "v-1", "8001", 0, ""));
        store.put("doors", "d-1-o1", door("1", "other", "地下车库", "fda50693-a4e2-4fb1-afcf-c6eb07640201", "p-1", "8201", 1, ""));
        store.put("doors", "d-1-u2", door("1", "unit", "2栋1单元门", "fda50693-a4e2-4fb1-afcf-c6eb07640102", "b-1-2", "8102", 1, "r-1-201"));
        store.put("doors", "d-2-g1", door("2", "village", "南门", "fda50693-a4e2-4fb1-afcf-c6eb07640002", "v-2", "9101", 1, ""));

        Map<String, Object> lock = new LinkedHashMap<>();
        lock.put("userid", "1");
        lock.put("villageID", "1");
        lock.put("buildNo", "1");
        lock.put("floorNo", "1");
        lock.put("roomNo", "101");
        lock.put("mobile", "13800000000");
        lock.put("lock_name", "101室门锁");
        store.put("qrlocks", "L-1-101", lock);

        for (String code : new String[]{"IN-0001", "IN-0002"}) {
            Map<String, Object> qr = new LinkedHashMap<>();
            qr.put("option", "device");
            qr.put("product_type", "indoor");
            store.put("qrcodes", code, qr);
        }
    }

    private static Map<String, Object> door(String village, String kind, String name, String uuid, String location,
                                            String sip, int online, String rooms) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("villageID", village);
        d.put("kind", kind);
        d.put("door_name", name);
        d.put("uuid", uuid);
        d.put("location_id", location);
        d.put("sip", sip);
        d.put("online", online);
        d.put("rooms", rooms);
        return d;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Whether the user with these residencies may open the door. */
    static boolean mayOpen(List<Map<String, Object>> residencies, Map<String, Object> door) {
        for (Map<String, Object> res : residencies) {
            if (!Store.text(res.get("villageID")).equals(Store.text(door.get("villageID")))) {
                continue;
            }
            if (!"unit".equals(Store.text(door.get("kind")))) {
                return true;
            }
            if (Arrays.asList(Store.text(door.get("rooms")).split(",")).contains(Store.text(res.get("roomuuid")))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> doorItem(Map<String, Object> door) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("uuid", Store.text(door.get("uuid")));
        item.put("door_name", Store.text(door.get("door_name")));
        item.put("location_id", Store.text(door.get("location_id")));
        item.put("uid", Store.text(door.get("id")));
        return item;
    }

    private Object doorList(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        List<Map<String, Object>> residencies = HomeEndpoints.residencies(store, Store.text(user.get("id")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> village : HomeEndpoints.villages(store, Store.text(user.get("id")))) {
            List<Map<String, Object>> gates = new ArrayList<>();
            List<Map<String, Object>> units = new ArrayList<>();
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> door : store.find("doors", "villageID", village.get("id"))) {
                if (!mayOpen(residencies, door)) {
                    continue;
                }
                String kind = Store.text(door.get("kind"));
                ("village".equals(kind) ? gates : "unit".equals(kind) ? units : others).add(doorItem(door));
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("village_id", Store.integer(village.get("id")));
            item.put("village_name", Store.text(village.get("villageName")));
            item.put("village_door_info_list", gates);
            item.put("unit_door_info_list", units);
            item.put("other_door_info_list", others);
            out.add(item);
        }
        return Reply.ok().with("open_door_list", out);
    }

    /** Remote opening from the door list (uid) or during a door station's call (open_door_sip). */
    private Object openDoor(Store store, Request r) {
        Map<String, Object> user = store.findOne("users", "ibeacon_uuid", r.require("my_uuid"));
        if (user == null) {
            throw new ApiError(Users.UNAUTHORIZED, Users.UNAUTHORIZED_MSG);
        }
        Map<String, Object> door = store.get("doors", r.str("uid"));
        if (door == null && !r.str("open_door_sip").isEmpty()) {
            door = store.findOne("doors", "sip", r.str("open_door_sip"));
        }
        if (door == null) {
            throw new ApiError(NO_SUCH_DOOR, "门禁不存在");
        }
        String userid = Store.text(user.get("id"));
        if (!mayOpen(HomeEndpoints.residencies(store, userid), door)) {
            throw new ApiError(NOT_YOUR_DOOR, "无权开启该门");
        }
        int online = Store.integer(door.get("online"));
        if (online == 1) {
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("userid", userid);
            rec.put("vid", Store.text(door.get("villageID")));
            rec.put("door_uid", Store.text(door.get("id")));
            rec.put("device_name", Store.text(door.get("door_name")));
            rec.put("open_time", now());
            rec.put("open_type", r.integer("open_door_type", 5));
            store.insert("open_records", rec);
        }
        return Reply.ok(online == 1 ? "开门成功" : "门禁不在线").with("machine_online", online);
    }

    /** A door opened by Bluetooth while offline: msg_uuid is the door's beacon. */
    private Object bluetoothRecord(Store store, Request r) {
        Map<String, Object> door = store.get("doors", r.require("door_uid"));
        if (door == null || !Store.text(door.get("uuid")).equalsIgnoreCase(r.require("msg_uuid"))) {
            throw new ApiError(NO_SUCH_DOOR, "门禁不存在");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", "");
        rec.put("vid", r.require("vid"));
        rec.put("door_uid", Store.text(door.get("id")));
        rec.put("device_name", Store.text(door.get("door_name")));
        rec.put("open_time", r.require("open_time"));
        rec.put("open_type", 5);
        store.insert("open_records", rec);
        return Reply.ok("上传成功");
    }

    private Object records(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String vid = r.require("vid");
        List<Map<String, Object>> mine = store.find("open_records", rec ->
                Store.text(rec.get("userid")).equals(Store.text(user.get("id"))) && Store.text(rec.get("vid")).equals(vid));
        mine.sort(Comparator.comparing((Map<String, Object> rec) -> Store.text(rec.get("open_time"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : HomeEndpoints.page(mine, r)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("device_name", Store.text(rec.get("device_name")));
            item.put("open_time", Store.text(rec.get("open_time")));
            item.put("open_type", Store.integer(rec.get("open_type")));
            out.add(item);
        }
        return Reply.ok().with("open_record", out);
    }

    private Object myLocks(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String village = r.require("villageid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> lock : store.find("qrlocks", "userid", user.get("id"))) {
            if (!Store.text(lock.get("villageID")).equals(village)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("uid", Store.text(lock.get("id")));
            for (String k : new String[]{"buildNo", "floorNo", "roomNo", "mobile", "lock_name"}) {
                item.put(k, Store.text(lock.get(k)));
            }
            out.add(item);
        }
        return Reply.ok().with("mylocklist", out);
    }

    /** A one-time opening page of the lock, for the holder's mobile and room only. */
    private Object lockUrl(Store store, Request r) {
        Map<String, Object> lock = store.get("qrlocks", r.get("uid"));
        if (lock == null || !Store.text(lock.get("villageID")).equals(r.require("villageid"))
                || !Store.text(lock.get("mobile")).equals(r.require("mobile"))
                || !Store.text(lock.get("buildNo")).equals(r.require("buildno"))
                || !Store.text(lock.get("floorNo")).equals(r.require("floorno"))
                || !Store.text(lock.get("roomNo")).equals(r.require("roomno"))) {
            throw new ApiError(NO_SUCH_LOCK, "门锁不存在");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("key", key);
        store.update("qrlocks", Store.text(lock.get("id")), fields);
        String host = r.header("Host");
        return Reply.ok().with("url", "http://" + host + "/qrlock/h5/" + Store.text(lock.get("id")) + "?key=" + key);
    }

    private Object lockPage(Store store, Request r) {
        Map<String, Object> lock = store.get("qrlocks", r.get("uid"));
        if (lock == null || !Store.text(lock.get("key")).equals(r.str("key"))) {
            throw new ApiError(NO_SUCH_LOCK, "门锁不存在");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + Store.text(lock.get("lock_name")) + "</title></head>"
                + "<body><h3>" + Store.text(lock.get("lock_name")) + "</h3><p>请将二维码对准门锁扫码口</p>"
                + "<pre>" + Store.text(lock.get("id")) + ":" + r.str("key") + "</pre></body></html>";
        return new Router.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object scan(Store store, Request r) {
        String code = r.get("qrcodeid");
        Map<String, Object> qr = store.get("qrcodes", code);
        if (qr == null) {
            throw new ApiError(NO_SUCH_CODE, "无效的二维码");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("option", Store.text(qr.get("option")));
        data.put("status", 1);
        data.put("roomName", "");
        data.put("guestName", "");
        data.put("guestNumber", 0);
        data.put("content", Store.text(qr.get("product_type")));
        data.put("imageUrl", "");
        data.put("device_status", store.findOne("devices", "deviceid", code) == null ? 0 : 1);
        return Reply.ok().with("data", data);
    }

    private Object bindIndoor(Store store, Request r) {
        String deviceid = r.require("deviceid");
        String location = r.require("location_id");
        String name = r.require("device_name");
        if (store.get("qrcodes", deviceid) == null) {
            throw new ApiError(NO_SUCH_CODE, "无效的设备");
        }
        if (store.findOne("devices", "deviceid", deviceid) != null) {
            throw new ApiError(DEVICE_IN_USE, "该设备已经在使用中");
        }
        Map<String, Object> room = store.get("rooms", location);
        if (room == null) {
            throw new ApiError(NO_SUCH_DEVICE, "房间不存在");
        }
        Map<String, Object> village = store.get("villages", Store.text(room.get("villageID")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("uuid", UUID.randomUUID().toString());
        d.put("deviceid", deviceid);
        d.put("device_type", r.integer("devicetype", 4));
        d.put("product_type", "indoor");
        d.put("network_type", 1);
        d.put("villageid", Store.integer(room.get("villageID")));
        d.put("village_name", village == null ? "" : Store.text(village.get("villageName")));
        d.put("location_id", location);
        d.put("location_name", r.str("location_name"));
        d.put("device_name", name);
        d.put("create_time", now());
        d.put("status", 1);
        d.put("outline_time", "");
        d.put("online_status", 1);
        d.put("card_block", 0);
        d.put("read_card_password", "");
        d.put("sip_userid", "2" + location);
        d.put("sip_passwd", UUID.randomUUID().toString().substring(0, 8));
        store.insert("devices", d);
        return Reply.ok("绑定成功");
    }

    /** The bound indoor units, grouped by room (the app starts a section where the room changes). */
    private Object devices(Store store, Request r) {
        List<Map<String, Object>> all = store.list("devices");
        all.sort(Comparator.comparing((Map<String, Object> d) -> Store.text(d.get("location_id"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : HomeEndpoints.page(all, r)) {
            Map<String, Object> item = new LinkedHashMap<>(d);
            item.put("uid", Store.text(d.get("id")));
            item.remove("id");
            Map<String, Object> smt = new LinkedHashMap<>();
            for (String k : new String[]{"detection", "mask", "image_show", "display_name", "display_room", "visitor_config", "relay_delay"}) {
                smt.put(k, 0);
            }
            smt.put("reco_distance", "");
            smt.put("standard_value", "");
            item.put("smt_config", smt);
            out.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", all.size());
        data.put("devicelist", out);
        return Reply.ok().with("data", data);
    }

    private Object deleteDevice(Store store, Request r) {
        Map<String, Object> d = store.get("devices", r.get("uid"));
        if (d == null || !Store.text(d.get("villageid")).equals(r.require("vid"))) {
            throw new ApiError(NO_SUCH_DEVICE, "设备不存在");
        }
        store.remove("devices", Store.text(d.get("id")));
        return Reply.ok("删除成功");
    }
}
