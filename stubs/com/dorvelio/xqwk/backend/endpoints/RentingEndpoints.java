/*
 * Part of the backend stand-in (see BackendServer): houses to rent or sell. A verified resident
 * lists one of the rooms they live in; everyone sees the listed ones (status 1), filtered by the
 * search arguments; the owner takes a listing off (status 2), edits or deletes it. Table houses {id,
 * userid, title, roomUuid, roomName, district, address, housetype (1 住宅, 2 写字楼, 3 商业店铺, 4 厂房),
 * dealtype (1 rent, 2 sale), cost, acreage, orientation, floor, room, hall, toilet, description,
 * contacts, mobile, status, imagesurl, createtime}. The villages' districts are operator data.
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RentingEndpoints implements Endpoints {

    static final int LISTED = 1;
    static final int OFF = 2;

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "v1/houseinfo", r -> list(store, r));
        router.on("POST", "v1/houseinfo", r -> publish(store, r));
        router.on("PUT", "v1/houseinfo/{id}", r -> edit(store, r));
        router.on("PUT", "v1/housestatus/{id}", r -> status(store, r));
        router.on("DELETE", "v1/houseinfo/{id}", r -> delete(store, r));
    }

    @Override
    public void seed(Store store) {
        String[][] districts = {{"1", "顺德区"}, {"2", "南海区"}};
        for (String[] d : districts) {
            if (store.get("villages", d[0]) != null) {
                store.update("villages", d[0], Collections.<String, Object>singletonMap("district", d[1]));
            }
        }
    }

    private static double number(String v, String name) {
        try {
            double d = Double.parseDouble(v.trim());
            if (d > 0) {
                return d;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(1005, "数值错误 " + name);
    }

    private static double number(Object v) {
        try {
            return Double.parseDouble(Store.text(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> strings(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                out.add(Store.text(o));
            }
        }
        return out;
    }

    /** A parameter under either of the names the app uses for it (publish and edit differ in case). */
    private static String either(Request r, String a, String b) {
        String v = r.get(a);
        return v != null ? v : r.str(b);
    }

    private Map<String, Object> item(Map<String, Object> h) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("id", Store.integer(h.get("id")));
        for (String k : new String[]{"title", "roomUuid", "roomName", "district", "address"}) {
            i.put(k, Store.text(h.get(k)));
        }
        i.put("housetype", Store.integer(h.get("housetype")));
        i.put("dealtype", Store.integer(h.get("dealtype")));
        i.put("cost", number(h.get("cost")));
        i.put("acreage", number(h.get("acreage")));
        for (String k : new String[]{"orientation", "floor", "room", "hall", "toilet", "description", "contacts", "mobile"}) {
            i.put(k, Store.text(h.get(k)));
        }
        i.put("status", Store.integer(h.get("status")));
        i.put("imagesurl", strings(h.get("imagesurl")));
        i.put("createtime", Store.text(h.get("createtime")));
        return i;
    }

    /** Whether the listing passes the search arguments (absent ones do not filter). */
    static boolean matches(Map<String, Object> h, Map<String, Object> args) {
        for (Map.Entry<String, Object> e : args.entrySet()) {
            String v = Store.text(e.getValue()).trim();
            if (v.isEmpty()) {
                continue;
            }
            switch (e.getKey()) {
                case "district":
                    if (!Store.text(h.get("district")).equals(v)) {
                        return false;
                    }
                    break;
                case "housetype":
                case "dealtype":
                case "room":
                case "hall":
                case "toilet":
                    if (!Store.text(h.get(e.getKey())).equals(v)) {
                        return false;
                    }
                    break;
                case "cost": {
                    String[] range = v.split("-");
                    double cost = number(h.get("cost"));
                    try {
                        if (cost < Double.parseDouble(range[0]) || (range.length > 1 && cost > Double.parseDouble(range[1]))) {
                            return false;
                        }
                    } catch (NumberFormatException ex) {
                        throw new ApiError(1005, "费用范围错误");
                    }
                    break;
                }
                case "roomName": {
                    String text = Store.text(h.get("title")) + Store.text(h.get("roomName")) + Store.text(h.get("address"))
                            + Store.text(h.get("description"));
                    if (!text.contains(v)) {
                        return false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private Object list(Store store, Request r) {
        String option = r.str("option");
        Map<String, Object> args = new LinkedHashMap<>();
        if (!r.str("searchargs").isEmpty()) {
            try {
                Map<String, Object> parsed = new Gson().fromJson(r.str("searchargs"), Map.class);
                if (parsed != null) {
                    args.putAll(parsed);
                }
            } catch (JsonSyntaxException e) {
                throw new ApiError(1005, "searchargs 格式错误");
            }
        }
        for (String k : new String[]{"district", "housetype", "dealtype", "cost", "roomName"}) {
            if (r.get(k) != null && !args.containsKey(k)) {
                args.put(k, r.get(k));
            }
        }
        List<Map<String, Object>> all;
        if ("my".equals(option) || "mine".equals(option)) {
            String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
            all = store.find("houses", "userid", userid);
        } else {
            all = store.find("houses", h -> Store.integer(h.get("status")) == LISTED && matches(h, args));
        }
        Collections.reverse(all);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : HomeEndpoints.page(all, r)) {
            out.add(item(h));
        }
        return Reply.ok().with("houseinfolist", out);
    }

    /** The fields both publish and edit send, checked. */
    private Map<String, Object> fields(Store store, Request r, String userid) {
        String roomUuid = either(r, "roomuuid", "roomUuid");
        Map<String, Object> res = null;
        for (Map<String, Object> x : HomeEndpoints.residencies(store, userid)) {
            if (Store.text(x.get("roomuuid")).equals(roomUuid)) {
                res = x;
            }
        }
        if (res == null) {
            throw new ApiError(1007, "只能发布自己认证的房屋");
        }
        Map<String, Object> room = store.get("rooms", roomUuid);
        Map<String, Object> village = store.get("villages", Store.text(res.get("villageID")));
        int housetype = r.integer("housetype", 0);
        int dealtype = r.integer("dealtype", 0);
        if (housetype < 1 || housetype > 4) {
            throw new ApiError(1005, "请选择房屋类型");
        }
        if (dealtype != 1 && dealtype != 2) {
            throw new ApiError(1005, "请选择租售类型");
        }
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("userid", userid);
        h.put("title", r.require("title"));
        h.put("roomUuid", roomUuid);
        h.put("roomName", room == null ? either(r, "roomname", "roomName") : Store.text(room.get("roomname")));
        h.put("district", village == null ? "" : Store.text(village.get("district")));
        h.put("address", (village == null ? "" : Store.text(village.get("city"))) + (room == null ? "" : Store.text(room.get("roomname"))));
        h.put("housetype", housetype);
        h.put("dealtype", dealtype);
        h.put("cost", number(r.require("cost"), "cost"));
        h.put("acreage", number(r.require("acreage"), "acreage"));
        h.put("orientation", r.require("orientation"));
        h.put("floor", r.str("floor"));
        h.put("room", r.require("room"));
        h.put("hall", r.str("hall"));
        h.put("toilet", r.str("toilet"));
        h.put("description", r.str("description"));
        h.put("contacts", r.require("contacts"));
        h.put("mobile", r.require("mobile"));
        return h;
    }

    private Object publish(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        Map<String, Object> h = fields(store, r, userid);
        List<String> images = CommunityEndpoints.saveFiles(store, r, "images");
        if (images.isEmpty()) {
            throw new ApiError(1005, "请上传房屋图片");
        }
        h.put("imagesurl", images);
        h.put("status", LISTED);
        h.put("createtime", CommunityEndpoints.now());
        store.insert("houses", h);
        return Reply.ok("发布成功");
    }

    private Map<String, Object> own(Store store, Request r, String userid) {
        Map<String, Object> h = store.get("houses", r.get("id"));
        if (h == null) {
            throw new ApiError(1006, "房源不存在");
        }
        if (!Store.text(h.get("userid")).equals(userid)) {
            throw new ApiError(1010, "只能修改自己发布的房源");
        }
        return h;
    }

    /** Edits an unlisted house; kept pictures come back in imagesurl (comma list), new ones as files. */
    private Object edit(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        Map<String, Object> h = own(store, r, userid);
        if (Store.integer(h.get("status")) != OFF) {
            throw new ApiError(1016, "需下架后才可编辑");
        }
        Map<String, Object> changed = fields(store, r, userid);
        List<String> kept = strings(h.get("imagesurl"));
        List<String> images = new ArrayList<>();
        for (String u : r.str("imagesurl").split(",")) {
            if (!u.trim().isEmpty() && kept.contains(u.trim())) {
                images.add(u.trim());
            }
        }
        images.addAll(CommunityEndpoints.saveFiles(store, r, "images"));
        if (images.isEmpty()) {
            throw new ApiError(1005, "请上传房屋图片");
        }
        int status = r.integer("status", OFF);
        if (status != LISTED && status != OFF) {
            throw new ApiError(1005, "状态错误");
        }
        changed.put("imagesurl", images);
        changed.put("status", status);
        store.update("houses", Store.text(h.get("id")), changed);
        return Reply.ok(status == LISTED ? "已上架" : "修改成功");
    }

    private Object status(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        Map<String, Object> h = own(store, r, userid);
        int status = r.integer("status", 0);
        if (status != LISTED && status != OFF) {
            throw new ApiError(1005, "状态错误");
        }
        store.update("houses", Store.text(h.get("id")), Collections.<String, Object>singletonMap("status", status));
        return Reply.ok(status == LISTED ? "已上架" : "已下架");
    }

    private Object delete(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        Map<String, Object> h = own(store, r, userid);
        if (Store.integer(h.get("status")) != OFF) {
            throw new ApiError(1016, "需下架后才可删除");
        }
        store.remove("houses", Store.text(h.get("id")));
        return Reply.ok("删除成功");
    }
}
