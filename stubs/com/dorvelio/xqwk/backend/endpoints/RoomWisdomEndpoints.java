/*
 * Part of the backend stand-in (see BackendServer): the smart-home entry (icon 207). For a house
 * (room) the user lives in, it answers the RoomWisdomBean the app logs in to the smart-home stack
 * with: the user's login token as the third-party token, the provider code, and the house's
 * village, smart-home family and id. Which houses have a smart-home family is operator data
 * (table smarthome_families, seeded below).
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;

import java.util.LinkedHashMap;
import java.util.Map;

public class RoomWisdomEndpoints implements Endpoints {

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "v1/roomwisdom/{userid}", r -> roomWisdom(store, r));
    }

    @Override
    public void seed(Store store) {
        store.put("icons", "207", icon());
        store.put("smarthome_families", "r-1-101", family(3001, "23"));
        store.put("smarthome_families", "r-2-202", family(3002, "23"));
    }

    private static Map<String, Object> icon() {
        Map<String, Object> icon = new LinkedHashMap<>();
        icon.put("id", "207");
        icon.put("app_icon_code", 207);
        icon.put("icon_name", "智慧家居");
        icon.put("icon_status", 1);
        icon.put("icon_url", "");
        icon.put("hyper_link", "");
        icon.put("place", "underside");
        return icon;
    }

    private static Map<String, Object> family(int familyId, String provider) {
        Map<String, Object> family = new LinkedHashMap<>();
        family.put("familyId", familyId);
        family.put("provider", provider);
        return family;
    }

    private Object roomWisdom(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String roomuuid = r.require("roomuuid");
        Map<String, Object> residency = null;
        for (Map<String, Object> res : HomeEndpoints.residencies(store, Store.text(user.get("id")))) {
            if (roomuuid.equals(Store.text(res.get("roomuuid")))) {
                residency = res;
            }
        }
        if (residency == null) {
            throw new ApiError(1003, "未认证该房屋");
        }
        Map<String, Object> family = store.get("smarthome_families", roomuuid);
        if (family == null) {
            throw new ApiError(1006, "该房屋未开通智慧家居");
        }
        Map<String, Object> room = store.get("rooms", roomuuid);
        Map<String, Object> village = store.get("villages", Store.text(residency.get("villageID")));

        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("communityId", Store.integer(residency.get("villageID")));
        extra.put("communityName", village == null ? "" : Store.text(village.get("villageName")));
        extra.put("familyId", Store.integer(family.get("familyId")));
        extra.put("familyName", room == null ? "" : Store.text(room.get("roomname")));
        extra.put("houseId", roomuuid);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("token", Store.text(user.get("token")));
        bean.put("provider", Store.text(family.get("provider")));
        bean.put("extraAttr", extra);
        return Reply.ok().with("data", bean);
    }
}
