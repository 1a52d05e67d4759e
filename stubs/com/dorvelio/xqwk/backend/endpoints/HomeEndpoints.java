/*
 * Part of the backend stand-in (see BackendServer): the start and home screens. Banners, the icon
 * set and releases come from the store (seed.json or what an operator adds); a user's villages
 * and rooms are those of the user's verified residencies (table residents).
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class HomeEndpoints implements Endpoints {

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "v2/banner/top", r -> banners(store, r, "top"));
        router.on("GET", "v2/banner/under", r -> banners(store, r, "under"));
        router.on("GET", "initinfo/{userid}", r -> initinfo(store, r));
        router.on("GET", "v1/messagecount/{userid}", r -> messageCount(store, r));
        router.on("GET", "v1/myroomlist/{userid}", r -> myRooms(store, r));
        router.on("GET", "v1/my-villages/{userid}", r -> myVillages(store, r));
        router.on("POST", "v1/devicetoken", r -> deviceToken(store, r));
        router.on("GET", "appupdate", r -> appUpdate(store, r));
        router.on("GET", "files/{name}", r -> {
            Router.Raw f = store.file(r.get("name"));
            if (f == null) {
                throw new ApiError(404, "no such file");
            }
            return f;
        });
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, Request r) {
        int page = Math.max(1, r.integer("page", 1));
        int size = r.integer("pagesize", all.size());
        if (size <= 0) {
            size = all.size();
        }
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Object banners(Store store, Request r, String type) {
        List<Map<String, Object>> all = new ArrayList<>();
        String bannertype = r.get("bannertype");
        for (Map<String, Object> b : store.find("banners", "place", type)) {
            if (bannertype != null && b.containsKey("bannertype") && !Store.text(b.get("bannertype")).equals(bannertype)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Store.text(b.get("id")));
            for (String k : new String[]{"title", "imageurl", "weburl", "createtime"}) {
                item.put(k, Store.text(b.get(k)));
            }
            all.add(item);
        }
        return Reply.ok().with("count", all.size()).with("bannerlist", page(all, r));
    }

    /** The user's verified residencies (status 1). */
    static List<Map<String, Object>> residencies(Store store, String userid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> res : store.find("residents", "userid", userid)) {
            if (Store.integer(res.get("status")) == 1) {
                out.add(res);
            }
        }
        return out;
    }

    static List<Map<String, Object>> villages(Store store, String userid) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> res : residencies(store, userid)) {
            ids.add(Store.text(res.get("villageID")));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> v = store.get("villages", id);
            if (v != null) {
                out.add(v);
            }
        }
        return out;
    }

    private static List<Map<String, Object>> icons(Store store, String place) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> icon : store.find("icons", "place", place)) {
            if (Store.integer(icon.get("icon_status")) != 1) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("app_icon_code", Store.integer(icon.get("app_icon_code")));
            item.put("icon_name", Store.text(icon.get("icon_name")));
            item.put("icon_status", 1);
            item.put("icon_url", Store.text(icon.get("icon_url")));
            item.put("hyper_link", Store.text(icon.get("hyper_link")));
            out.add(item);
        }
        return out;
    }

    private Object initinfo(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        List<Map<String, Object>> residencies = residencies(store, userid);
        String villageid = r.str("villageid");
        Map<String, Object> current = null;
        for (Map<String, Object> res : residencies) {
            if (villageid.isEmpty() || Store.text(res.get("villageID")).equals(villageid)) {
                current = res;
                break;
            }
        }
        Map<String, Object> inhabitant = new LinkedHashMap<>();
        inhabitant.put("status", current == null ? 0 : 1);
        inhabitant.put("typecode", current == null ? 0 : Store.integer(current.get("typecode")));

        Map<String, Object> iconList = new LinkedHashMap<>();
        iconList.put("icon_upside", icons(store, "upside"));
        iconList.put("icon_underside", icons(store, "underside"));
        // The community and life tabs are for residents only.
        iconList.put("icon_taskbar", current == null ? new ArrayList<>() : icons(store, "taskbar"));

        List<Map<String, Object>> villageList = new ArrayList<>();
        for (Map<String, Object> v : villages(store, userid)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("villageID", Store.integer(v.get("id")));
            item.put("villageName", Store.text(v.get("villageName")));
            item.put("village_sipid", Store.text(v.get("village_sipid")));
            villageList.add(item);
        }
        Map<String, Object> app = store.get("config", "app");
        Map<String, Object> info = new LinkedHashMap<>();
        String share = app == null ? "" : Store.text(app.get("share_url"));
        // a path of this server's own (files/...) is handed out as a full address
        info.put("addcertified", share.startsWith("files/") ? "http://" + r.header("Host") + "/" + share : share);
        info.put("ibeacon_uuid", Store.text(user.get("ibeacon_uuid")));
        info.put("inhabitant", inhabitant);
        info.put("mobile", Store.text(user.get("mobile")));
        info.put("owner_icon_code_list", iconList);
        info.put("username", Store.text(user.get("nick")));
        info.put("village_list", villageList);
        return Reply.ok().with("initinfo", info);
    }

    private Object messageCount(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        int count = 0;
        for (Map<String, Object> m : store.find("messages", "userid", Store.text(user.get("id")))) {
            if (!Boolean.parseBoolean(Store.text(m.get("read")))) {
                count++;
            }
        }
        return Reply.ok().with("count", count);
    }

    private Object myRooms(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        List<Map<String, Object>> rooms = new ArrayList<>();
        for (Map<String, Object> res : residencies(store, Store.text(user.get("id")))) {
            Map<String, Object> room = store.get("rooms", Store.text(res.get("roomuuid")));
            if (room != null) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("roomuuid", Store.text(room.get("id")));
                item.put("roomname", Store.text(room.get("roomname")));
                rooms.add(item);
            }
        }
        return Reply.ok().with("myroomlist", rooms);
    }

    private Object myVillages(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> v : villages(store, Store.text(user.get("id")))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("villageID", Store.integer(v.get("id")));
            item.put("villageName", Store.text(v.get("villageName")));
            list.add(item);
        }
        return Reply.ok().with("villageName", list);
    }

    private Object deviceToken(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("device_token", r.require("device_token"));
        rec.put("device_platform", r.str("device_platform"));
        rec.put("package_name", r.str("package_name"));
        rec.put("brand", r.str("brand"));
        store.put("devicetokens", Store.text(user.get("id")), rec);
        return Reply.ok("上传成功");
    }

    /** Compares dotted versions ("1.2.10" > "1.2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object appUpdate(Store store, Request r) {
        String version = r.str("version");
        String appid = r.str("appid");
        Map<String, Object> latest = null;
        for (Map<String, Object> rel : store.list("releases")) {
            if (!appid.isEmpty() && rel.containsKey("appid") && !Store.text(rel.get("appid")).equals(appid)) {
                continue;
            }
            if (latest == null || compareVersions(Store.text(rel.get("version")), Store.text(latest.get("version"))) > 0) {
                latest = rel;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        boolean newer = latest != null && compareVersions(Store.text(latest.get("version")), version) > 0;
        info.put("updateStatus", newer ? 1 : 0);
        info.put("lastVersion", latest == null ? version : Store.text(latest.get("version")));
        info.put("mustUpdate", newer ? Store.integer(latest.get("mustUpdate")) : 0);
        info.put("appUrl", latest == null ? "" : Store.text(latest.get("appUrl")));
        info.put("updateInfo", latest == null ? "" : Store.text(latest.get("updateInfo")));
        return Reply.ok().with("updateinfo", info);
    }
}
