/*
 * Part of the backend stand-in (see BackendServer): visitor passes and goods-release permits, which
 * a verified resident issues for one of their rooms. Tables: passports {id = passportid, userid,
 * roomUuid, roomName, guestName, guestNumber, carno, passwd (6 digits, unique among the passes
 * still to be used), endTime, createTime, used}; permits {id = permitid, userid, roomUuid, roomName,
 * content, endTime, createTime}. A pass shows status 0 (to be used), 1 (used: the gate sets "used")
 * or 2 (expired).
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PassEndpoints implements Endpoints {

    static final String MINUTE = "yyyy-MM-dd HH:mm";
    /** The longest a visitor pass or permit may run. */
    static final long MAX_DAYS = 7;
    static final int MAX_GUESTS = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Router router, Store store) {
        router.on("POST", "v1/passport", r -> addPass(store, r));
        router.on("GET", "v1/passport/{userid}", r -> passes(store, r));
        router.on("POST", "v1/release-permit", r -> addPermit(store, r));
    }

    static String nowText() {
        return new SimpleDateFormat(MINUTE).format(new Date());
    }

    /** An end time "yyyy-MM-dd HH:mm" in the future and at most MAX_DAYS away. */
    static String endTime(Request r) {
        String text = r.str("endTime").trim();
        if (text.isEmpty()) {
            throw new ApiError(1005, "请选择有效时间");
        }
        SimpleDateFormat f = new SimpleDateFormat(MINUTE);
        f.setLenient(false);
        Date end;
        try {
            end = f.parse(text);
        } catch (ParseException e) {
            throw new ApiError(1005, "有效时间格式不正确");
        }
        long ms = end.getTime() - System.currentTimeMillis();
        if (ms <= 0) {
            throw new ApiError(1005, "有效时间须晚于现在");
        }
        if (ms > MAX_DAYS * 24 * 3600 * 1000L) {
            throw new ApiError(1005, "有效时间最长" + MAX_DAYS + "天");
        }
        return f.format(end);
    }

    /** The resident's room and the name it is shown under. */
    static Map<String, Object> residentRoom(Store store, String userid, Request r) {
        String roomUuid = r.require("roomUuid");
        Map<String, Object> room = ResidencyEndpoints.room(store, roomUuid);
        ResidencyEndpoints.residentOf(store, userid, roomUuid);
        return room;
    }

    static int passStatus(Map<String, Object> pass) {
        if (Boolean.parseBoolean(Store.text(pass.get("used")))) {
            return 1;
        }
        return Store.text(pass.get("endTime")).compareTo(nowText()) < 0 ? 2 : 0;
    }

    private String newPasswd(Store store) {
        while (true) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            boolean taken = false;
            for (Map<String, Object> p : store.find("passports", "passwd", code)) {
                taken |= passStatus(p) == 0;
            }
            if (!taken) {
                return code;
            }
        }
    }

    private static String newId(Store store, String table, String prefix) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int n = 1;
        while (store.get(table, prefix + day + String.format("%04d", n)) != null) {
            n++;
        }
        return prefix + day + String.format("%04d", n);
    }

    private Object addPass(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> room = residentRoom(store, Store.text(user.get("id")), r);
        String guest = r.str("guestName").trim();
        if (guest.isEmpty()) {
            throw new ApiError(1005, "请填写访客姓名");
        }
        int number = r.integer("guestNumber", 0);
        if (number < 1 || number > MAX_GUESTS) {
            throw new ApiError(1005, "访客人数须为1到" + MAX_GUESTS + "人");
        }
        String carno = r.str("carno").trim();
        if (!carno.isEmpty() && !carno.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) {
            throw new ApiError(1005, "车牌号码格式不正确");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", Store.text(user.get("id")));
        rec.put("roomUuid", Store.text(room.get("id")));
        String roomName = r.str("roomName").trim();
        rec.put("roomName", roomName.isEmpty() ? Store.text(room.get("roomname")) : roomName);
        rec.put("guestName", guest);
        rec.put("guestNumber", number);
        rec.put("carno", carno);
        rec.put("endTime", endTime(r));
        rec.put("createTime", nowText());
        rec.put("used", false);
        String passwd = newPasswd(store);
        rec.put("passwd", passwd);
        String id = newId(store, "passports", "P");
        store.put("passports", id, rec);
        return Reply.ok("通行证已生成").with("passportid", id).with("passwd", passwd);
    }

    private Object passes(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> p : store.find("passports", "userid", Store.text(user.get("id")))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("passportId", Store.text(p.get("id")));
            for (String k : new String[]{"roomName", "guestName", "carno", "passwd", "endTime", "createTime"}) {
                item.put(k, Store.text(p.get(k)));
            }
            item.put("guestNumber", Store.integer(p.get("guestNumber")));
            item.put("status", passStatus(p));
            all.add(item);
        }
        Collections.reverse(all);
        return Reply.ok().with("passportList", HomeEndpoints.page(all, r));
    }

    private Object addPermit(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> room = residentRoom(store, Store.text(user.get("id")), r);
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(1005, "请填写放行物品");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", Store.text(user.get("id")));
        rec.put("roomUuid", Store.text(room.get("id")));
        String roomName = r.str("roomName").trim();
        rec.put("roomName", roomName.isEmpty() ? Store.text(room.get("roomname")) : roomName);
        rec.put("content", content);
        rec.put("endTime", endTime(r));
        rec.put("createTime", nowText());
        String id = newId(store, "permits", "F");
        store.put("permits", id, rec);
        return Reply.ok("放行条已生成").with("permitid", id);
    }
}
