/*
 * Part of the backend stand-in (see BackendServer): the smart lights of a house. The app binds
 * the lamps of a house over Bluetooth mesh to the house's source address (source_id, which the
 * app reads as hexadecimal digits) and puts each named light ("room") in a mesh group whose
 * number is the light's roomid. The server keeps the houses' source addresses (table
 * light_houses, one given out per house on first use) and the lights (table lights); the lamps
 * themselves are devices and are not rebuilt.
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LightEndpoints implements Endpoints {

    static final int NO_SUCH_HOUSE = 1201;
    static final int NAME_TAKEN = 1202;
    static final int NO_SUCH_LIGHT = 1203;
    /** The first source address given out; its digits read as hexadecimal stay below 0xFFFF. */
    static final int FIRST_SOURCE = 1001;

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "device/bluetooth_light/house/{houseid}", r -> lights(store, r));
        router.on("POST", "device/bluetooth_light/house", r -> addLight(store, r));
        router.on("DELETE", "device/bluetooth_light/house/{roomid}", r -> deleteLight(store, r));
    }

    /** The house's source address, given out on first use. */
    static synchronized int source(Store store, String houseid) {
        if (store.get("rooms", houseid) == null) {
            throw new ApiError(NO_SUCH_HOUSE, "房间不存在");
        }
        Map<String, Object> house = store.get("light_houses", houseid);
        if (house == null) {
            house = new LinkedHashMap<>();
            house.put("source_id", FIRST_SOURCE + store.list("light_houses").size());
            house = store.put("light_houses", houseid, house);
        }
        return Store.integer(house.get("source_id"));
    }

    private Object lights(Store store, Request r) {
        String houseid = r.get("houseid");
        int source = source(store, houseid);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> light : store.find("lights", "houseid", houseid)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("roomid", Store.integer(light.get("id")));
            item.put("room_name", Store.text(light.get("room_name")));
            out.add(item);
        }
        return Reply.ok().with("roominfo_list", out).with("source_id", source);
    }

    private Object addLight(Store store, Request r) {
        String houseid = r.require("houseid");
        String name = r.require("room_name");
        source(store, houseid);
        for (Map<String, Object> light : store.find("lights", "houseid", houseid)) {
            if (Store.text(light.get("room_name")).equals(name)) {
                throw new ApiError(NAME_TAKEN, "该灯光名称已存在");
            }
        }
        Map<String, Object> light = new LinkedHashMap<>();
        light.put("houseid", houseid);
        light.put("room_name", name);
        String roomid = store.insert("lights", light);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("roomid", Integer.parseInt(roomid));
        info.put("room_name", name);
        return Reply.ok("添加成功").with("roominfo", info);
    }

    private Object deleteLight(Store store, Request r) {
        Map<String, Object> light = store.get("lights", r.get("roomid"));
        if (light == null || !Store.text(light.get("houseid")).equals(r.require("houseid"))) {
            throw new ApiError(NO_SUCH_LIGHT, "灯光设备不存在");
        }
        store.remove("lights", Store.text(light.get("id")));
        return Reply.ok("删除成功");
    }
}
