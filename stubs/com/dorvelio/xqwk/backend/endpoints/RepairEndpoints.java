/*
 * Part of the backend stand-in (see BackendServer): repair orders and suggestions to the property.
 * repairs {id = orderid, userid, repairs_type (1 a room of the user's, 2 a public place of a
 * village of theirs: roomUuid then holds the village id), roomUuid, roomName, contacts, mobile,
 * content, beginTime, images (file paths), voice, voiceLength, status, createTime, worker
 * {workerName, workerMobile, workerReport, cost}, report {reportStar, reportContent},
 * reminders}. The property (an operator) dispatches (status 3), starts (5) and finishes (6)
 * an order; the list reports a waiting order not dispatched within DISPATCH_MINUTES as 2
 * (dispatch overdue) and a dispatched one not started HANDLE_HOURS after its appointment as 4
 * (handling overdue); rating a finished order makes it 7. suggestions {id, userid, villageId,
 * content, star, images, createTime}.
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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RepairEndpoints implements Endpoints {

    static final String SECOND = "yyyy-MM-dd HH:mm:ss";
    static final long DISPATCH_MINUTES = 30;
    static final long HANDLE_HOURS = 24;
    static final int MAX_IMAGES = 3;
    static final int MAX_SUGGESTION_IMAGES = 4;

    @Override
    public void register(Router router, Store store) {
        router.on("POST", "v1/repairs", r -> addRepair(store, r));
        router.on("GET", "v1/repairs/{userid}", r -> repairs(store, r));
        router.on("PUT", "v1/repairs/{orderid}", r -> changeRepair(store, r));
        router.on("DELETE", "v1/repairs/{orderid}", r -> deleteRepair(store, r));
        router.on("PUT", "v1/repairs-reminder/{orderid}", r -> remind(store, r));
        router.on("PUT", "v1/repairsreport/{orderid}", r -> rate(store, r));
        router.on("POST", "v1/suggestion", r -> suggest(store, r));
    }

    static Date parse(String text, String what) {
        SimpleDateFormat f = new SimpleDateFormat(SECOND);
        f.setLenient(false);
        try {
            return f.parse(text.trim());
        } catch (ParseException e) {
            throw new ApiError(1005, what + "格式不正确");
        }
    }

    /** The stored status as the user sees it now (overdue states are worked out from the times). */
    static int status(Map<String, Object> order) {
        int status = Store.integer(order.get("status"));
        long now = System.currentTimeMillis();
        if (status == 1 && now - parse(Store.text(order.get("createTime")), "createTime").getTime() > DISPATCH_MINUTES * 60000L) {
            return 2;
        }
        if (status == 3 && now - parse(Store.text(order.get("beginTime")), "beginTime").getTime() > HANDLE_HOURS * 3600000L) {
            return 4;
        }
        return status;
    }

    private static Map<String, Object> order(Store store, Request r, String userid) {
        Map<String, Object> order = store.get("repairs", r.str("orderid"));
        if (order == null || !Store.text(order.get("userid")).equals(userid)) {
            throw new ApiError(1007, "工单不存在");
        }
        return order;
    }

    /** The fields a new or changed order takes from the form, checked. */
    private static Map<String, Object> orderFields(Store store, Request r, String userid, List<String> kept) {
        Map<String, Object> f = new LinkedHashMap<>();
        String type = r.str("repairs_type");
        String place = r.require("roomUuid");
        if ("1".equals(type)) {
            ResidencyEndpoints.room(store, place);
            ResidencyEndpoints.residentOf(store, userid, place);
        } else if ("2".equals(type)) {
            boolean mine = false;
            for (Map<String, Object> v : HomeEndpoints.villages(store, userid)) {
                mine |= Store.text(v.get("id")).equals(place);
            }
            if (!mine) {
                throw new ApiError(1009, "您不是该小区的认证住户");
            }
        } else {
            throw new ApiError(1005, "请选择报修类型");
        }
        String roomName = r.str("roomName").trim();
        if (roomName.isEmpty()) {
            throw new ApiError(1005, "2".equals(type) ? "请填写报修地点" : "请选择房间");
        }
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(1005, "请填写报修内容");
        }
        String contacts = r.str("contacts").trim();
        if (contacts.isEmpty()) {
            throw new ApiError(1005, "请填写联系人");
        }
        String mobile = r.str("mobile").trim();
        ResidencyEndpoints.checkMobile(mobile);
        String begin = r.str("beginTime").trim();
        if (begin.isEmpty()) {
            throw new ApiError(1005, "请选择预约时间");
        }
        parse(begin, "预约时间");
        List<String> images = new ArrayList<>(kept);
        for (Request.FilePart part : r.files) {
            if (part.field.equals("images") && part.bytes.length > 0) {
                images.add(store.saveFile(part.filename, part.bytes, part.contentType));
            }
        }
        if (images.size() > MAX_IMAGES) {
            throw new ApiError(1005, "最多上传" + MAX_IMAGES + "张照片");
        }
        f.put("repairs_type", type);
        f.put("roomUuid", place);
        f.put("roomName", roomName);
        f.put("content", content);
        f.put("contacts", contacts);
        f.put("mobile", mobile);
        f.put("beginTime", begin);
        f.put("images", images);
        Request.FilePart voice = ResidencyEndpoints.file(r, "voice");
        if (voice != null) {
            f.put("voice", store.saveFile(voice.filename, voice.bytes, voice.contentType));
            f.put("voiceLength", String.valueOf(Math.max(1, r.integer("voiceLength", 1))));
        }
        return f;
    }

    private Object addRepair(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", userid);
        rec.put("voice", "");
        rec.put("voiceLength", "0");
        rec.putAll(orderFields(store, r, userid, new ArrayList<>()));
        rec.put("status", 1);
        rec.put("createTime", new SimpleDateFormat(SECOND).format(new Date()));
        Map<String, Object> worker = new LinkedHashMap<>();
        worker.put("workerName", "");
        worker.put("workerMobile", "");
        worker.put("workerReport", "");
        worker.put("cost", 0.0);
        rec.put("worker", worker);
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("reportStar", "0");
        report.put("reportContent", "");
        rec.put("report", report);
        rec.put("reminders", 0);
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int n = 1;
        while (store.get("repairs", "R" + day + String.format("%04d", n)) != null) {
            n++;
        }
        store.put("repairs", "R" + day + String.format("%04d", n), rec);
        return Reply.ok("提交成功");
    }

    private Object repairs(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> o : store.find("repairs", "userid", Store.text(user.get("id")))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("orderid", Store.text(o.get("id")));
            for (String k : new String[]{"roomUuid", "roomName", "content", "contacts", "mobile", "voiceLength",
                    "beginTime", "createTime", "repairs_type"}) {
                item.put(k, Store.text(o.get(k)));
            }
            item.put("status", String.valueOf(status(o)));
            item.put("voice", Store.text(o.get("voice")).isEmpty() ? "" : ResidencyEndpoints.fileUrl(r, Store.text(o.get("voice"))));
            item.put("worker", o.get("worker"));
            item.put("report", o.get("report"));
            List<String> urls = new ArrayList<>();
            if (o.get("images") instanceof List) {
                for (Object p : (List<?>) o.get("images")) {
                    urls.add(ResidencyEndpoints.fileUrl(r, Store.text(p)));
                }
            }
            item.put("imagesUrl", urls);
            all.add(item);
        }
        Collections.reverse(all);
        return Reply.ok().with("myRepairsList", HomeEndpoints.page(all, r));
    }

    private Object changeRepair(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        Map<String, Object> order = order(store, r, userid);
        int status = status(order);
        if (status != 1 && status != 2) {
            throw new ApiError(1009, "工单已派出，不能修改");
        }
        // The pictures the app keeps come back as their addresses in imagesurl.
        List<String> kept = new ArrayList<>();
        for (String url : r.str("imagesurl").split(",")) {
            String path = ResidencyEndpoints.ownPath(store, url);
            if (!path.isEmpty()) {
                kept.add(path);
            }
        }
        store.update("repairs", Store.text(order.get("id")), orderFields(store, r, userid, kept));
        return Reply.ok("修改成功");
    }

    private Object deleteRepair(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> order = order(store, r, Store.text(user.get("id")));
        int status = status(order);
        if (status >= 3 && status <= 5) {
            throw new ApiError(1009, "工单处理中，不能删除");
        }
        store.remove("repairs", Store.text(order.get("id")));
        return Reply.ok("删除成功");
    }

    private Object remind(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> order = order(store, r, Store.text(user.get("id")));
        int status = status(order);
        if (status != 2 && status != 4) {
            throw new ApiError(1009, "工单未超时，暂不能催单");
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("reminders", Store.integer(order.get("reminders")) + 1);
        store.update("repairs", Store.text(order.get("id")), f);
        return Reply.ok("催单成功，物业会尽快处理");
    }

    private Object rate(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> order = order(store, r, Store.text(user.get("id")));
        if (status(order) != 6) {
            throw new ApiError(1009, status(order) == 7 ? "该工单已评价" : "工单完成后才能评价");
        }
        int star = r.integer("reportStar", 0);
        if (star < 1 || star > 5) {
            throw new ApiError(1005, "请选择1到5星评价");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("reportStar", String.valueOf(star));
        report.put("reportContent", r.str("reportContent").trim());
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("report", report);
        f.put("status", 7);
        store.update("repairs", Store.text(order.get("id")), f);
        return Reply.ok("评价成功");
    }

    private Object suggest(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        String villageId = r.str("villageId");
        boolean mine = false;
        for (Map<String, Object> v : HomeEndpoints.villages(store, userid)) {
            mine |= Store.text(v.get("id")).equals(villageId);
        }
        if (!mine) {
            throw new ApiError(1009, "请选择您认证的小区");
        }
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(1005, "请填写意见内容");
        }
        int star = r.integer("star", 0);
        if (star < 1 || star > 5) {
            throw new ApiError(1005, "请选择1到5星评价");
        }
        List<String> images = new ArrayList<>();
        for (Request.FilePart part : r.files) {
            if (part.field.equals("images") && part.bytes.length > 0) {
                images.add(store.saveFile(part.filename, part.bytes, part.contentType));
            }
        }
        if (images.size() > MAX_SUGGESTION_IMAGES) {
            throw new ApiError(1005, "最多上传" + MAX_SUGGESTION_IMAGES + "张照片");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", userid);
        rec.put("villageId", villageId);
        rec.put("content", content);
        rec.put("star", star);
        rec.put("images", images);
        rec.put("createTime", new SimpleDateFormat(SECOND).format(new Date()));
        store.insert("suggestions", rec);
        return Reply.ok("提交成功");
    }
}
