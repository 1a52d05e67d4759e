/*
 * Part of the backend stand-in (see BackendServer): residency verification, the household and its
 * faces. A residency (table residents) is one person in one room: {id, userid, roomuuid, villageID,
 * type (0 owner, 1 family, 2 tenant), typecode (type + 1, as initinfo reports it: 1 = owner),
 * status (1 verified, 2 waiting, 3 refused, 4 expired), username, usermobile, idcard, images
 * (house_image, image_idcard1, image_idcard2, image_face), reason, endtime (yyyy-MM-dd, "" = no
 * end), who_check, createtime}. An owner's request is checked by the property (an operator sets
 * its status); a family member's or tenant's by a verified owner of the room (v1/identification
 * PUT), who may also add one directly (v1/addcertified, verified at once until endtime).
 * Operator data added by seed: buildings {id, villageID, buildingName, buildingCode}, units {id,
 * buildingid, unitName, unitCode, unit_type} and the rooms' places {unitCode, floorName, roomName}.
 * Faces: {id, house_id, userid, user_name, mobile, person_type, image}. The materials are files
 * the app sent to upload first (ProfileEndpoints), named as upload answered.
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ResidencyEndpoints implements Endpoints {

    static final int OWNER = 0;
    static final int FAMILY = 1;
    static final int TENANT = 2;
    static final String[] TYPE_NAMES = {"业主", "家人", "租客"};

    static final int VERIFIED = 1;
    static final int WAITING = 2;
    static final int REFUSED = 3;
    static final int EXPIRED = 4;

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "v1/villages/{city}", r -> villages(store, r));
        router.on("GET", "v1/buildings/{village_id}", r -> buildings(store, r));
        router.on("GET", "v1/rooms/{unitid}", r -> floors(store, r));
        router.on("GET", "v1/house/persontype/{houseid}", r -> personTypes(store, r));
        router.on("GET", "v1/house/inhabitant/{houseid}", r -> inhabitantOption(store, r));
        router.on("POST", "v1/identification", r -> identify(store, r));
        router.on("GET", "v1/identification-record/{id}", r -> records(store, r));
        router.on("DELETE", "v1/identification/{id}", r -> deleteResidency(store, r));
        router.on("PUT", "v1/identification/{id}", r -> decide(store, r));
        router.on("GET", "v1/myhomepersons", r -> household(store, r));
        router.on("POST", "v1/addcertified", r -> addPerson(store, r));
        router.on("GET", "v1/faceimages/{houseid}", r -> faces(store, r));
        router.on("PUT", "v1/faceimage/{uid}", r -> replaceFace(store, r));
        router.on("DELETE", "v1/faceimage/{uid}", r -> deleteFace(store, r));
        router.on("POST", "v1/userinfo/faceimage", r -> addFace(store, r));
    }

    @Override
    public void seed(Store store) {
        // Each village: two buildings of two units, each unit three floors of two rooms.
        for (Map<String, Object> v : store.list("villages")) {
            String vid = Store.text(v.get("id"));
            for (int b = 1; b <= 2; b++) {
                Map<String, Object> building = new LinkedHashMap<>();
                building.put("villageID", vid);
                building.put("buildingName", b + "栋");
                building.put("buildingCode", "B" + vid + "-" + b);
                String bid = vid + "-" + b;
                store.put("buildings", bid, building);
                for (int u = 1; u <= 2; u++) {
                    String unitCode = "U" + vid + "-" + b + "-" + u;
                    Map<String, Object> unit = new LinkedHashMap<>();
                    unit.put("buildingid", bid);
                    unit.put("unitName", u + "单元");
                    unit.put("unitCode", unitCode);
                    unit.put("unit_type", 1);
                    store.put("units", bid + "-" + u, unit);
                    for (int f = 1; f <= 3; f++) {
                        for (int n = 1; n <= 2; n++) {
                            String roomName = f + "0" + n;
                            String roomuuid = "r-" + vid + "-" + b + u + roomName;
                            placeRoom(store, roomuuid, vid, v, b + "栋", u + "单元", unitCode, f + "层", roomName);
                        }
                    }
                }
            }
        }
        // The seed's own rooms sit in these buildings too.
        placeSeedRoom(store, "r-1-101", "1", "1栋", "1单元", "U1-1-1", "1层", "101");
        placeSeedRoom(store, "r-2-202", "2", "2栋", "1单元", "U2-2-1", "2层", "202");
        // The seed's residencies are verified owners'.
        for (Map<String, Object> res : store.list("residents")) {
            if (res.containsKey("type")) {
                continue;
            }
            Map<String, Object> user = store.get("users", Store.text(res.get("userid")));
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("type", Math.max(0, Store.integer(res.get("typecode")) - 1));
            f.put("username", user == null ? "" : Store.text(user.get("nick")));
            f.put("usermobile", user == null ? "" : Store.text(user.get("mobile")));
            f.put("endtime", "");
            f.put("who_check", "物业认证");
            f.put("createtime", "2019-05-01 09:00:00");
            store.update("residents", Store.text(res.get("id")), f);
        }
    }

    private static void placeRoom(Store store, String roomuuid, String vid, Map<String, Object> village, String building,
                                  String unit, String unitCode, String floor, String room) {
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("roomname", Store.text(village.get("villageName")) + building + unit + room);
        rec.put("villageID", vid);
        rec.put("unitCode", unitCode);
        rec.put("floorName", floor);
        rec.put("roomName", room);
        rec.put("place", building + unit + room);
        store.put("rooms", roomuuid, rec);
    }

    private static void placeSeedRoom(Store store, String roomuuid, String vid, String building, String unit,
                                      String unitCode, String floor, String room) {
        Map<String, Object> village = store.get("villages", vid);
        if (store.get("rooms", roomuuid) != null && village != null) {
            // The generated room of that place gives way to the seed's.
            store.remove("rooms", "r-" + vid + "-" + building.charAt(0) + unit.charAt(0) + room);
            Map<String, Object> keep = store.get("rooms", roomuuid);
            placeRoom(store, roomuuid, vid, village, building, unit, unitCode, floor, room);
            Map<String, Object> name = new LinkedHashMap<>();
            name.put("roomname", keep.get("roomname"));
            store.update("rooms", roomuuid, name);
        }
    }

    // ---------------------------------------------------------------- shared rules

    static final String DAY = "yyyy-MM-dd";

    static String today() {
        return new SimpleDateFormat(DAY).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The date of "yyyy-MM-dd" text (strictly), or an error envelope naming the field. */
    static Date day(String text, String what) {
        SimpleDateFormat f = new SimpleDateFormat(DAY);
        f.setLenient(false);
        try {
            return f.parse(text.trim());
        } catch (ParseException e) {
            throw new ApiError(1005, what + "格式不正确");
        }
    }

    /** The record's status as of today: a verified residency past its end date has expired. */
    static int status(Map<String, Object> res) {
        int status = Store.integer(res.get("status"));
        String end = Store.text(res.get("endtime"));
        if (status == VERIFIED && !end.isEmpty() && end.compareTo(today()) < 0) {
            return EXPIRED;
        }
        return status;
    }

    static Map<String, Object> room(Store store, String roomuuid) {
        Map<String, Object> room = store.get("rooms", roomuuid);
        if (room == null) {
            throw new ApiError(1007, "房间不存在");
        }
        return room;
    }

    /** The user's residency in the room that is verified now, or null. */
    static Map<String, Object> verifiedIn(Store store, String userid, String roomuuid) {
        for (Map<String, Object> res : store.find("residents", "userid", userid)) {
            if (Store.text(res.get("roomuuid")).equals(roomuuid) && status(res) == VERIFIED) {
                return res;
            }
        }
        return null;
    }

    /** The user's verified owner residency in the room, or a refusal. */
    static Map<String, Object> ownerOf(Store store, String userid, String roomuuid) {
        Map<String, Object> res = verifiedIn(store, userid, roomuuid);
        if (res == null || Store.integer(res.get("type")) != OWNER) {
            throw new ApiError(1009, "只有该房间已认证的业主可以操作");
        }
        return res;
    }

    /** The user's verified residency in the room (any type), or a refusal. */
    static Map<String, Object> residentOf(Store store, String userid, String roomuuid) {
        Map<String, Object> res = verifiedIn(store, userid, roomuuid);
        if (res == null) {
            throw new ApiError(1009, "您不是该房间的认证住户");
        }
        return res;
    }

    static int personType(String text) {
        try {
            int t = Integer.parseInt(text.trim());
            if (t >= OWNER && t <= TENANT) {
                return t;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(1005, "请选择身份类型");
    }

    static void checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(1005, "手机号码格式不正确");
        }
    }

    /** A mainland ID card number: 17 digits and a digit or X, with its check digit. */
    static void checkIdcard(String idcard) {
        String id = idcard.trim().toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            throw new ApiError(1005, "身份证号码格式不正确");
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            throw new ApiError(1005, "身份证号码校验不通过");
        }
    }

    /** Where a stored file is served, on the address the app used for this request. */
    static String fileUrl(Request r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        String host = r.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/" + path;
    }

    /**
     * The path ("files/ID-name") of a file this server serves, from its address, its path or the
     * name upload answered ("ID-name"); "" if it is none of its.
     */
    static String ownPath(Store store, String urlOrPath) {
        String p = urlOrPath == null ? "" : urlOrPath.trim();
        int files = p.indexOf("files/");
        p = files >= 0 ? p.substring(files) : "files/" + p.substring(p.lastIndexOf('/') + 1);
        return p.length() > "files/".length() && store.file(p) != null ? p : "";
    }

    static Request.FilePart file(Request r, String field) {
        for (Request.FilePart f : r.files) {
            if (f.field.equals(field) && f.bytes.length > 0) {
                return f;
            }
        }
        return null;
    }

    static String villageName(Store store, Object villageID) {
        Map<String, Object> v = store.get("villages", Store.text(villageID));
        return v == null ? "" : Store.text(v.get("villageName"));
    }

    // ---------------------------------------------------------------- choosing the room

    private static String cityKey(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private Object villages(Store store, Request r) {
        String city = cityKey(r.str("city"));
        String name = r.str("vname").trim();
        if (city.isEmpty()) {
            throw new ApiError(1005, "请选择城市");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> v : store.list("villages")) {
            String vname = Store.text(v.get("villageName"));
            if (!cityKey(Store.text(v.get("city"))).equals(city) || !vname.contains(name)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Store.integer(v.get("id")));
            item.put("code", "V" + Store.text(v.get("id")));
            item.put("adminid", 0);
            item.put("pmcid", "");
            item.put("name", vname);
            item.put("personname", "");
            item.put("mobile", "");
            item.put("email", "");
            item.put("telephone", "");
            item.put("province", Store.text(v.get("province")));
            item.put("city", Store.text(v.get("city")));
            item.put("address", Store.text(v.get("address")));
            item.put("notes", "");
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("villages", list);
        return Reply.ok().with("data", data);
    }

    private Object buildings(Store store, Request r) {
        String vid = r.str("village_id");
        if (store.get("villages", vid) == null) {
            throw new ApiError(1007, "小区不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : store.find("buildings", "villageID", vid)) {
            String bid = Store.text(b.get("id"));
            List<Map<String, Object>> units = new ArrayList<>();
            int n = 0;
            for (Map<String, Object> u : store.find("units", "buildingid", bid)) {
                Map<String, Object> unit = new LinkedHashMap<>();
                unit.put("unitName", Store.text(u.get("unitName")));
                unit.put("unitCode", Store.text(u.get("unitCode")));
                unit.put("unit_type", Store.integer(u.get("unit_type")));
                unit.put("unit_id", ++n);
                units.add(unit);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("villageid", Store.integer(vid));
            item.put("buildingid", list.size() + 1);
            item.put("buildingName", Store.text(b.get("buildingName")));
            item.put("buildingCode", Store.text(b.get("buildingCode")));
            item.put("units", units);
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("buildings", list);
        return Reply.ok().with("data", data);
    }

    /** The rooms of a unit (named by its unitCode), floor by floor. */
    private Object floors(Store store, Request r) {
        String unitCode = r.str("unitid");
        if (store.findOne("units", "unitCode", unitCode) == null) {
            throw new ApiError(1007, "单元不存在");
        }
        TreeMap<String, List<Map<String, Object>>> byFloor = new TreeMap<>();
        for (Map<String, Object> room : store.find("rooms", "unitCode", unitCode)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("unitCode", unitCode);
            item.put("roomid", Store.text(room.get("id")));
            item.put("roomName", Store.text(room.get("roomName")));
            byFloor.computeIfAbsent(Store.text(room.get("floorName")), k -> new ArrayList<>()).add(item);
        }
        List<Map<String, Object>> floors = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byFloor.entrySet()) {
            Map<String, Object> floor = new LinkedHashMap<>();
            floor.put("floorName", e.getKey());
            floor.put("rooms", e.getValue());
            floors.add(floor);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("floors", floors);
        return Reply.ok().with("data", data);
    }

    private Object personTypes(Store store, Request r) {
        room(store, r.str("houseid"));
        List<Map<String, Object>> types = new ArrayList<>();
        for (int t = OWNER; t <= TENANT; t++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type_id", t);
            item.put("type_name", TYPE_NAMES[t]);
            types.add(item);
        }
        return Reply.ok().with("person_type", types);
    }

    /** What each identity has to hand in: 1 = required (the property certificate only for owners). */
    static Map<String, Object> option(int type) {
        Map<String, Object> option = new LinkedHashMap<>();
        option.put("idcard", 1);
        option.put("house_image", type == OWNER ? 1 : 0);
        option.put("face_image", 1);
        option.put("health_info", 0);
        return option;
    }

    private Object inhabitantOption(Store store, Request r) {
        room(store, r.str("houseid"));
        return Reply.ok().with("inhabitant_option", option(personType(r.str("user_type"))));
    }

    // ---------------------------------------------------------------- verification requests

    private Object identify(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        Map<String, Object> room = room(store, r.require("roomuuid"));
        int type = personType(r.str("type"));
        String username = r.str("username").trim();
        if (username.isEmpty()) {
            throw new ApiError(1005, "请填写姓名");
        }
        Map<String, Object> option = option(type);
        Map<String, Object> images = new LinkedHashMap<>();
        String[][] wanted = {{"image_idcard1", "idcard", "请上传身份证正面照片"}, {"image_idcard2", "idcard", "请上传身份证背面照片"},
                {"house_image", "house_image", "请上传房产证照片"}, {"image_face", "face_image", "请上传人脸照片"}};
        for (String[] w : wanted) {
            String path = ownPath(store, r.str(w[0]));
            if (path.isEmpty() && Store.integer(option.get(w[1])) == 1) {
                throw new ApiError(1005, w[2]);
            }
            images.put(w[0], path);
        }
        if (Store.integer(option.get("idcard")) == 1) {
            checkIdcard(r.str("idcard"));
        }
        for (Map<String, Object> res : store.find("residents", "userid", userid)) {
            int s = status(res);
            if (Store.text(res.get("roomuuid")).equals(Store.text(room.get("id"))) && (s == VERIFIED || s == WAITING)) {
                throw new ApiError(1008, s == VERIFIED ? "您已是该房间的认证住户" : "该房间的认证正在审核中");
            }
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", userid);
        rec.put("roomuuid", Store.text(room.get("id")));
        rec.put("villageID", Store.text(room.get("villageID")));
        rec.put("type", type);
        rec.put("typecode", type + 1);
        rec.put("status", WAITING);
        rec.put("username", username);
        String mobile = r.str("usermobile").trim();
        rec.put("usermobile", mobile.isEmpty() ? Store.text(user.get("mobile")) : mobile);
        rec.put("idcard", r.str("idcard").trim().toUpperCase());
        rec.put("images", images);
        rec.put("reason", "");
        rec.put("endtime", "");
        rec.put("who_check", type == OWNER ? "物业认证" : "业主认证");
        rec.put("createtime", now());
        store.insert("residents", rec);
        return Reply.ok("提交成功，请等待审核");
    }

    /** The room as the record list shows it: "village place" (the app splits it at the space). */
    private static String recordRoomName(Store store, Map<String, Object> res) {
        Map<String, Object> room = store.get("rooms", Store.text(res.get("roomuuid")));
        String village = villageName(store, res.get("villageID"));
        String place = room == null ? "" : Store.text(room.get("place"));
        if (place.isEmpty() && room != null) {
            place = Store.text(room.get("roomname")).replaceFirst("^" + java.util.regex.Pattern.quote(village), "");
        }
        return village + " " + place;
    }

    private Object records(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> res : store.find("residents", "userid", Store.text(user.get("id")))) {
            int type = Store.integer(res.get("type"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Store.text(res.get("id")));
            item.put("userid", Store.integer(res.get("userid")));
            item.put("roomName", recordRoomName(store, res));
            item.put("mobile", Store.text(res.get("usermobile")));
            item.put("type", String.valueOf(type));
            item.put("person_type", TYPE_NAMES[type]);
            item.put("status", String.valueOf(status(res)));
            item.put("message", Store.text(res.get("reason")));
            item.put("createtime", Store.text(res.get("createtime")));
            item.put("endtime", Store.text(res.get("endtime")).isEmpty() ? "长期" : Store.text(res.get("endtime")));
            list.add(item);
        }
        java.util.Collections.reverse(list);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("identificationrecord", list);
        return Reply.ok().with("data", data);
    }

    private static Map<String, Object> residency(Store store, String id) {
        Map<String, Object> res = store.get("residents", id);
        if (res == null) {
            throw new ApiError(1007, "认证记录不存在");
        }
        return res;
    }

    /** option "my": the person withdraws a record of their own; "other": an owner removes a household member. */
    private Object deleteResidency(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        Map<String, Object> res = residency(store, r.str("id"));
        String option = r.str("option");
        if ("my".equals(option)) {
            if (!Store.text(res.get("userid")).equals(userid)) {
                throw new ApiError(1009, "只能删除自己的认证记录");
            }
            if (status(res) == VERIFIED) {
                throw new ApiError(1009, "认证通过的记录不能删除");
            }
        } else if ("other".equals(option)) {
            ownerOf(store, userid, Store.text(res.get("roomuuid")));
            if (Store.text(res.get("userid")).equals(userid) || Store.integer(res.get("type")) == OWNER) {
                throw new ApiError(1009, "不能删除业主的认证");
            }
        } else {
            throw new ApiError(1005, "缺少参数 option");
        }
        store.remove("residents", Store.text(res.get("id")));
        return Reply.ok("删除成功");
    }

    /** An owner passes (status 1, with or without a new end date) or refuses (status 3, a reason optional) a household member. */
    private Object decide(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> res = residency(store, r.str("id"));
        ownerOf(store, Store.text(user.get("id")), Store.text(res.get("roomuuid")));
        if (Store.integer(res.get("type")) == OWNER) {
            throw new ApiError(1009, "业主认证由物业审核");
        }
        Map<String, Object> f = new LinkedHashMap<>();
        String status = r.str("status");
        if ("1".equals(status)) {
            String end = r.str("endtime").trim();
            if (!end.isEmpty()) {
                day(end, "有效期");
                if (end.compareTo(today()) <= 0) {
                    throw new ApiError(1005, "有效期须晚于今天");
                }
                f.put("endtime", end);
            } else if (status(res) != WAITING) {
                throw new ApiError(1005, "请选择有效期");
            }
            f.put("status", VERIFIED);
            f.put("reason", "");
        } else if ("3".equals(status)) {
            if (status(res) != WAITING) {
                throw new ApiError(1009, "只能审核待审核的申请");
            }
            f.put("status", REFUSED);
            f.put("reason", r.str("reason").trim());
        } else {
            throw new ApiError(1005, "状态不正确");
        }
        store.update("residents", Store.text(res.get("id")), f);
        return Reply.ok("操作成功");
    }

    /** The other people of the rooms the user owns. */
    private Object household(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("id"));
        String userid = Store.text(user.get("id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> mine : store.find("residents", "userid", userid)) {
            if (Store.integer(mine.get("type")) != OWNER || status(mine) != VERIFIED) {
                continue;
            }
            String roomuuid = Store.text(mine.get("roomuuid"));
            Map<String, Object> room = store.get("rooms", roomuuid);
            for (Map<String, Object> res : store.find("residents", "roomuuid", roomuuid)) {
                if (Store.text(res.get("userid")).equals(userid) || Store.integer(res.get("type")) == OWNER) {
                    continue;
                }
                List<String> images = new ArrayList<>();
                Object stored = res.get("images");
                if (stored instanceof Map) {
                    String face = Store.text(((Map<?, ?>) stored).get("image_face"));
                    if (!face.isEmpty()) {
                        images.add(fileUrl(r, face));
                    }
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("end_time", Store.text(res.get("endtime")));
                item.put("house_name", room == null ? "" : Store.text(room.get("roomname")));
                item.put("image_list", images);
                item.put("mobile", Store.text(res.get("usermobile")));
                item.put("persion_type", TYPE_NAMES[Store.integer(res.get("type"))]);
                item.put("status", status(res));
                item.put("who_check", Store.text(res.get("who_check")));
                item.put("uid", Store.text(res.get("id")));
                item.put("user_name", Store.text(res.get("username")));
                list.add(item);
            }
        }
        return Reply.ok().with("myhome_personlist", list);
    }

    /**
     * An owner authorises a family member (typeid 1) or tenant (typeid 2) until endtime. What adding
     * a person sends: the query fields userid, roomuuid, name, mobile, typeid and endtime (a shop
     * order goes to the same path with a JSON body; see isAddPerson).
     */
    static boolean isAddPerson(Request r) {
        return r.json == null && r.get("roomuuid") != null && r.get("mobile") != null;
    }

    private Object addPerson(Store store, Request r) {
        if (!isAddPerson(r)) {
            throw new ApiError(1005, "缺少参数 roomuuid");
        }
        Map<String, Object> owner = Users.byId(store, r.get("userid"));
        String roomuuid = r.str("roomuuid");
        Map<String, Object> room = room(store, roomuuid);
        ownerOf(store, Store.text(owner.get("id")), roomuuid);
        String name = r.require("name").trim();
        String mobile = r.require("mobile").trim();
        checkMobile(mobile);
        int type = personType(r.str("typeid"));
        if (type == OWNER) {
            throw new ApiError(1005, "请选择授权类型");
        }
        String end = r.require("endtime").trim();
        day(end, "有效期");
        if (end.compareTo(today()) <= 0) {
            throw new ApiError(1005, "有效期须晚于今天");
        }
        Map<String, Object> user = store.findOne("users", "mobile", mobile);
        if (user == null) {
            // Signs in later by SMS code as this user (see AccountEndpoints).
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("mobile", mobile);
            rec.put("nick", "用户" + mobile.substring(7));
            for (String k : Arrays.asList("sex", "jobs", "marital", "interest", "icon", "password")) {
                rec.put(k, "");
            }
            rec.put("ibeacon_uuid", java.util.UUID.randomUUID().toString());
            user = store.get("users", store.insert("users", rec));
        }
        String userid = Store.text(user.get("id"));
        for (Map<String, Object> res : store.find("residents", "roomuuid", roomuuid)) {
            int s = status(res);
            if (Store.text(res.get("userid")).equals(userid) && (s == VERIFIED || s == WAITING)) {
                throw new ApiError(1008, "该用户已是该房间的住户");
            }
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", userid);
        rec.put("roomuuid", roomuuid);
        rec.put("villageID", Store.text(room.get("villageID")));
        rec.put("type", type);
        rec.put("typecode", type + 1);
        rec.put("status", VERIFIED);
        rec.put("username", name);
        rec.put("usermobile", mobile);
        rec.put("idcard", "");
        rec.put("images", new LinkedHashMap<>());
        rec.put("reason", "");
        rec.put("endtime", end);
        rec.put("who_check", "业主授权");
        rec.put("createtime", now());
        store.insert("residents", rec);
        return Reply.ok("授权成功");
    }

    // ---------------------------------------------------------------- faces

    private Map<String, Object> faceItem(Store store, Request r, Map<String, Object> face) {
        int type = Store.integer(face.get("person_type"));
        Map<String, Object> pt = new LinkedHashMap<>();
        pt.put("person_type_id", type);
        pt.put("person_type_name", type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("uid", Store.text(face.get("id")));
        item.put("house_id", Store.text(face.get("house_id")));
        item.put("my_face_image", fileUrl(r, Store.text(face.get("image"))));
        item.put("user_name", Store.text(face.get("user_name")));
        item.put("person_type", pt);
        item.put("mobile", Store.text(face.get("mobile")));
        return item;
    }

    private Object faces(Store store, Request r) {
        String houseid = r.str("houseid");
        room(store, houseid);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> face : store.find("faces", "house_id", houseid)) {
            list.add(faceItem(store, r, face));
        }
        return Reply.ok().with("my_house_person_faceimage_list", list);
    }

    private static Map<String, Object> face(Store store, String uid) {
        Map<String, Object> face = store.get("faces", uid);
        if (face == null) {
            throw new ApiError(1007, "人脸信息不存在");
        }
        return face;
    }

    private static String savedImage(Store store, Request r) {
        Request.FilePart f = file(r, "file");
        if (f == null) {
            throw new ApiError(1005, "请上传人脸照片");
        }
        if (f.contentType != null && !f.contentType.startsWith("image/") && !f.contentType.startsWith("multipart/")
                && !f.contentType.startsWith("application/octet-stream")) {
            throw new ApiError(1005, "人脸照片须为图片");
        }
        return store.saveFile(f.filename, f.bytes, f.contentType);
    }

    private Object replaceFace(Store store, Request r) {
        Map<String, Object> face = face(store, r.str("uid"));
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("image", savedImage(store, r));
        store.update("faces", Store.text(face.get("id")), f);
        return Reply.ok("更换成功");
    }

    /** image_url names the picture being removed; a face replaced meanwhile stays. */
    private Object deleteFace(Store store, Request r) {
        Map<String, Object> face = face(store, r.str("uid"));
        String given = ownPath(store, r.str("image_url"));
        if (!given.equals(Store.text(face.get("image")))) {
            throw new ApiError(1010, "人脸照片已更换，请刷新后再试");
        }
        store.remove("faces", Store.text(face.get("id")));
        return Reply.ok("删除成功");
    }

    private Object addFace(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String houseid = r.require("house_id");
        room(store, houseid);
        residentOf(store, Store.text(user.get("id")), houseid);
        String username = r.str("username").trim();
        if (username.isEmpty()) {
            throw new ApiError(1005, "请填写姓名");
        }
        int type = personType(r.str("person_type"));
        String mobile = r.str("mobile").trim();
        if (!mobile.isEmpty()) {
            checkMobile(mobile);
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("house_id", houseid);
        rec.put("userid", Store.text(user.get("id")));
        rec.put("user_name", username);
        rec.put("mobile", mobile);
        rec.put("person_type", type);
        rec.put("image", savedImage(store, r));
        store.insert("faces", rec);
        return Reply.ok("添加人脸成功");
    }
}
