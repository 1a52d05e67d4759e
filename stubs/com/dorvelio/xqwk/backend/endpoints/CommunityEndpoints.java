/*
 * Part of the backend stand-in (see BackendServer): the community tab. Residents post messages
 * (community_type 1), market items (2) and activities (3) in a village; others like, comment, reply,
 * report and sign up for activities. Tables: posts {id, userid, villageid, community_type, title,
 * content, photo (urls), price, agingdegree, visibility, starttime, endtime, deadline, actmax,
 * address_act, linkname, linknumber, createtime}, praises {id, uid, userid}, reverts {id, uid,
 * parent ("" for a comment, else the comment it answers), userid, content, createtime}, complaints
 * {id, target, complaint_type, reason, userid, villageid, createtime}, joins {id, uid, userid,
 * applyname, mobile, address_apply, notes, createtime}.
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
import java.util.Locale;
import java.util.Map;

public class CommunityEndpoints implements Endpoints {

    static final int MESSAGE = 1;
    static final int MARKET = 2;
    static final int ACTIVITY = 3;
    /** community_type of the feed that lists only the asking user's posts. */
    static final int MINE = 4;

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "community/home/{userid}", r -> feed(store, r));
        router.on("POST", "community/sponsor", r -> sponsor(store, r));
        router.on("POST", "community/praise", r -> praise(store, r));
        router.on("GET", "community/getrevert", r -> reverts(store, r));
        router.on("POST", "community/revert", r -> revert(store, r, false));
        router.on("POST", "community/revert2", r -> revert(store, r, true));
        router.on("POST", "community/complaint", r -> complaint(store, r));
        router.on("DELETE", "community/deleteinfo/{uuid_complaint}", r -> delete(store, r));
        router.on("POST", "community/joinact", r -> join(store, r));
        router.on("GET", "community/getjoinlist", r -> joinList(store, r));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The absolute address of a file the stand-in serves, as the app loads it. */
    static String fileUrl(Request r, String path) {
        String host = r.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/" + path;
    }

    /** Saves every uploaded file of the field; returns their addresses. */
    static List<String> saveFiles(Store store, Request r, String field) {
        List<String> urls = new ArrayList<>();
        for (Request.FilePart f : r.files) {
            if (f.field.equals(field) && f.bytes.length > 0) {
                urls.add(fileUrl(r, store.saveFile(f.filename, f.bytes, f.contentType)));
            }
        }
        return urls;
    }

    private static Map<String, Object> post(Store store, String uid) {
        Map<String, Object> p = store.get("posts", uid);
        if (p == null) {
            throw new ApiError(1006, "该信息不存在或已删除");
        }
        return p;
    }

    private static List<Map<String, Object>> comments(Store store, String uid) {
        return store.find("reverts", "uid", uid);
    }

    private static int joinCount(Store store, String uid) {
        return store.find("joins", "uid", uid).size();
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

    private static double number(Object v) {
        try {
            return Double.parseDouble(Store.text(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> item(Store store, Map<String, Object> p, Map<String, Object> me) {
        String uid = Store.text(p.get("id"));
        String myId = Store.text(me.get("id"));
        Map<String, Object> author = store.get("users", Store.text(p.get("userid")));
        Map<String, Object> village = store.get("villages", Store.text(p.get("villageid")));
        List<Map<String, Object>> comments = comments(store, uid);
        Map<String, Object> last = comments.isEmpty() ? null : comments.get(comments.size() - 1);
        Map<String, Object> lastUser = last == null ? null : store.get("users", Store.text(last.get("userid")));
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("uid", uid);
        i.put("community_type", Store.integer(p.get("community_type")));
        i.put("title", Store.text(p.get("title")));
        i.put("photo", strings(p.get("photo")));
        i.put("content", Store.text(p.get("content")));
        i.put("nick", author == null ? "" : Store.text(author.get("nick")));
        i.put("user_icon", author == null ? "" : Store.text(author.get("icon")));
        i.put("user_address", village == null ? "" : Store.text(village.get("villageName")));
        i.put("praises_count", store.find("praises", "uid", uid).size());
        i.put("praise_status", store.find("praises", x -> Store.text(x.get("uid")).equals(uid)
                && Store.text(x.get("userid")).equals(myId)).isEmpty() ? 0 : 1);
        i.put("revert_count", comments.size());
        i.put("createtime", Store.text(p.get("createtime")));
        i.put("revert_nick", lastUser == null ? "" : Store.text(lastUser.get("nick")));
        i.put("revert_icon", lastUser == null ? "" : Store.text(lastUser.get("icon")));
        i.put("revert_content", last == null ? "" : Store.text(last.get("content")));
        i.put("revert_createtime", last == null ? "" : Store.text(last.get("createtime")));
        i.put("my_icon", Store.text(me.get("icon")));
        i.put("my_status", Store.text(p.get("userid")).equals(myId) ? 1 : 0);
        i.put("price", number(p.get("price")));
        i.put("maxact", Store.integer(p.get("actmax")));
        i.put("ativity_count", joinCount(store, uid));
        i.put("aningdegree", Store.integer(p.get("agingdegree")));
        i.put("addressact", Store.text(p.get("address_act")));
        i.put("linkname", Store.text(p.get("linkname")));
        i.put("linknumber", Store.text(p.get("linknumber")));
        i.put("deadline", Store.text(p.get("deadline")));
        i.put("starttime", Store.text(p.get("starttime")));
        i.put("endingtime", Store.text(p.get("endtime")));
        return i;
    }

    /** The village's posts of one type (0 = all, 4 = the user's own), newest first. */
    private Object feed(Store store, Request r) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String myId = Store.text(me.get("id"));
        String villageid = r.str("villageid");
        int type = r.integer("community_type", 0);
        List<Map<String, Object>> all = store.find("posts", p -> {
            if (!villageid.isEmpty() && !Store.text(p.get("villageid")).equals(villageid)) {
                return false;
            }
            if (type == MINE) {
                return Store.text(p.get("userid")).equals(myId);
            }
            return type == 0 || Store.integer(p.get("community_type")) == type;
        });
        Collections.reverse(all);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> p : HomeEndpoints.page(all, r)) {
            items.add(item(store, p, me));
        }
        return Reply.ok().with("publish", items);
    }

    private static Date parseTime(String s, String name) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            f.setLenient(false);
            return f.parse(s);
        } catch (ParseException e) {
            throw new ApiError(1005, "时间格式错误 " + name);
        }
    }

    private Object sponsor(Store store, Request r) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String villageid = r.require("villageid");
        if (HomeEndpoints.residencies(store, Store.text(me.get("id"))).stream()
                .noneMatch(x -> Store.text(x.get("villageID")).equals(villageid))) {
            throw new ApiError(1007, "您不是该小区的住户");
        }
        int type = r.integer("community_type", 0);
        if (type != MESSAGE && type != MARKET && type != ACTIVITY) {
            throw new ApiError(1005, "信息类型错误");
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("userid", Store.text(me.get("id")));
        p.put("villageid", villageid);
        p.put("community_type", type);
        p.put("content", r.require("content"));
        p.put("title", type == MESSAGE ? r.str("title") : r.require("title"));
        p.put("visibility", r.str("visibility"));
        p.put("photo", saveFiles(store, r, "photo"));
        p.put("createtime", now());
        if (type == MARKET) {
            String price = r.require("price");
            try {
                if (Double.parseDouble(price) < 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                throw new ApiError(1005, "价格格式错误");
            }
            p.put("price", price);
            p.put("agingdegree", r.integer("agingdegree", 0));
        }
        if (type == ACTIVITY) {
            Date start = parseTime(r.require("starttime"), "starttime");
            Date end = parseTime(r.require("endtime"), "endtime");
            Date deadline = parseTime(r.require("deadline"), "deadline");
            if (!end.after(start)) {
                throw new ApiError(1008, "结束时间须晚于开始时间");
            }
            if (deadline.after(end)) {
                throw new ApiError(1008, "报名截止时间须早于结束时间");
            }
            int max = r.integer("actmax", -1);
            if (max == 0 || max < -1) {
                throw new ApiError(1005, "参加人数错误");
            }
            p.put("starttime", r.str("starttime"));
            p.put("endtime", r.str("endtime"));
            p.put("deadline", r.str("deadline"));
            p.put("actmax", max);
            p.put("address_act", r.require("address_act"));
            p.put("linkname", r.str("linkname"));
            p.put("linknumber", r.str("linknumber"));
        } else {
            p.put("actmax", 0);
        }
        store.insert("posts", p);
        return Reply.ok(type == ACTIVITY ? "创建成功" : "发布成功");
    }

    /** Likes the post, or takes the like back when the user has liked it already. */
    private Object praise(Store store, Request r) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String myId = Store.text(me.get("id"));
        String uid = Store.text(post(store, r.require("uid")).get("id"));
        List<Map<String, Object>> mine = store.find("praises", x -> Store.text(x.get("uid")).equals(uid)
                && Store.text(x.get("userid")).equals(myId));
        int status;
        if (mine.isEmpty()) {
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("uid", uid);
            rec.put("userid", myId);
            store.insert("praises", rec);
            status = 1;
        } else {
            for (Map<String, Object> x : mine) {
                store.remove("praises", Store.text(x.get("id")));
            }
            status = 0;
        }
        return Reply.ok(status == 1 ? "点赞成功" : "已取消点赞").with("praisestatus", status).with("uid", uid)
                .with("praisecount", store.find("praises", "uid", uid).size());
    }

    private Object reverts(Store store, Request r) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String myId = Store.text(me.get("id"));
        String uid = Store.text(post(store, r.require("uid")).get("id"));
        List<Map<String, Object>> top = new ArrayList<>();
        for (Map<String, Object> c : comments(store, uid)) {
            if (Store.text(c.get("parent")).isEmpty()) {
                top.add(c);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : HomeEndpoints.page(top, r)) {
            Map<String, Object> author = store.get("users", Store.text(c.get("userid")));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("uid_revert", Store.text(c.get("id")));
            item.put("nick_revert", author == null ? "" : Store.text(author.get("nick")));
            item.put("user_icon_rvert", author == null ? "" : Store.text(author.get("icon")));
            item.put("mystatus_revert", Store.text(c.get("userid")).equals(myId) ? 1 : 0);
            item.put("content_revert", Store.text(c.get("content")));
            item.put("createtime_revert", Store.text(c.get("createtime")));
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> x : store.find("reverts", "parent", c.get("id"))) {
                Map<String, Object> who = store.get("users", Store.text(x.get("userid")));
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("mystatus_revert_2", Store.text(x.get("userid")).equals(myId) ? 1 : 0);
                reply.put("uid_revert_2", Store.text(x.get("id")));
                reply.put("nick_revert_2", who == null ? "" : Store.text(who.get("nick")));
                reply.put("user_icon_revert_2", who == null ? "" : Store.text(who.get("icon")));
                reply.put("content_revert_2", Store.text(x.get("content")));
                reply.put("createtime_revert_2", Store.text(x.get("createtime")));
                replies.add(reply);
            }
            item.put("revert_2", replies);
            out.add(item);
        }
        return Reply.ok().with("revert", out);
    }

    /** A comment on the post, or (second level) a reply to one of its comments. */
    private Object revert(Store store, Request r, boolean reply) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String uid = Store.text(post(store, r.require("uid")).get("id"));
        String parent = "";
        if (reply) {
            Map<String, Object> c = store.get("reverts", r.require("uuid_revert"));
            if (c == null || !Store.text(c.get("uid")).equals(uid)) {
                throw new ApiError(1006, "该评论不存在或已删除");
            }
            // A reply to a reply joins the comment it answers.
            parent = Store.text(c.get("parent")).isEmpty() ? Store.text(c.get("id")) : Store.text(c.get("parent"));
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("uid", uid);
        rec.put("parent", parent);
        rec.put("userid", Store.text(me.get("id")));
        rec.put("content", r.require("content"));
        rec.put("createtime", now());
        store.insert("reverts", rec);
        return Reply.ok(reply ? "回复成功" : "评论成功").with("revertCount", comments(store, uid).size());
    }

    /** The record a complaint or deletion names: 0 the post, 1 a comment, 2 a reply. */
    private static Map<String, Object> target(Store store, String id, String type) {
        Map<String, Object> t;
        switch (type) {
            case "0":
                return post(store, id);
            case "1":
            case "2":
                t = store.get("reverts", id);
                if (t == null || Store.text(t.get("parent")).isEmpty() != "1".equals(type)) {
                    throw new ApiError(1006, "该评论不存在或已删除");
                }
                return t;
            default:
                throw new ApiError(1005, "类型错误");
        }
    }

    private Object complaint(Store store, Request r) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String type = r.require("complaint_type");
        Map<String, Object> t = target(store, r.require("uuid_complaint"), type);
        String myId = Store.text(me.get("id"));
        String targetId = Store.text(t.get("id"));
        if (!store.find("complaints", x -> Store.text(x.get("target")).equals(targetId)
                && Store.text(x.get("complaint_type")).equals(type) && Store.text(x.get("userid")).equals(myId)).isEmpty()) {
            throw new ApiError(1009, "您已举报过该信息");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("target", targetId);
        rec.put("complaint_type", type);
        rec.put("reason", r.str("reason"));
        rec.put("userid", myId);
        rec.put("villageid", r.str("villageid"));
        rec.put("createtime", now());
        store.insert("complaints", rec);
        return Reply.ok("举报成功");
    }

    /** The author deletes a post (with its comments, likes and sign-ups) or a comment (with its replies). */
    private Object delete(Store store, Request r) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String type = r.require("complaint_type");
        Map<String, Object> t = target(store, r.get("uuid_complaint"), type);
        if (!Store.text(t.get("userid")).equals(Store.text(me.get("id")))) {
            throw new ApiError(1010, "只能删除自己发布的信息");
        }
        String id = Store.text(t.get("id"));
        if ("0".equals(type)) {
            store.remove("posts", id);
            for (String table : new String[]{"reverts", "praises", "joins"}) {
                for (Map<String, Object> x : store.find(table, "uid", id)) {
                    store.remove(table, Store.text(x.get("id")));
                }
            }
        } else {
            store.remove("reverts", id);
            for (Map<String, Object> x : store.find("reverts", "parent", id)) {
                store.remove("reverts", Store.text(x.get("id")));
            }
        }
        return Reply.ok("删除成功");
    }

    private Object join(Store store, Request r) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String myId = Store.text(me.get("id"));
        Map<String, Object> p = post(store, r.require("uid"));
        String uid = Store.text(p.get("id"));
        if (Store.integer(p.get("community_type")) != ACTIVITY) {
            throw new ApiError(1005, "该信息不是活动");
        }
        String name = r.require("applyname");
        String mobile = r.require("mobile");
        if (!Store.text(p.get("deadline")).isEmpty() && new Date().after(parseTime(Store.text(p.get("deadline")), "deadline"))) {
            throw new ApiError(1011, "报名已截止");
        }
        if (!store.find("joins", x -> Store.text(x.get("uid")).equals(uid) && Store.text(x.get("userid")).equals(myId)).isEmpty()) {
            throw new ApiError(1009, "您已报名该活动");
        }
        int max = Store.integer(p.get("actmax"));
        if (max > 0 && joinCount(store, uid) >= max) {
            throw new ApiError(1012, "报名人数已满");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("uid", uid);
        rec.put("userid", myId);
        rec.put("applyname", name);
        rec.put("mobile", mobile);
        rec.put("address_apply", r.str("address_apply"));
        rec.put("notes", r.str("notes"));
        rec.put("createtime", now());
        store.insert("joins", rec);
        return Reply.ok("报名成功").with("activityCount", joinCount(store, uid));
    }

    /** The organiser sees every sign-up, anyone else only their own; applycount counts them all. */
    private Object joinList(Store store, Request r) {
        Map<String, Object> me = Users.byId(store, r.get("userid"));
        String myId = Store.text(me.get("id"));
        Map<String, Object> p = post(store, r.require("uid"));
        String uid = Store.text(p.get("id"));
        boolean organiser = Store.text(p.get("userid")).equals(myId);
        List<Map<String, Object>> shown = store.find("joins", x -> Store.text(x.get("uid")).equals(uid)
                && (organiser || Store.text(x.get("userid")).equals(myId)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> j : HomeEndpoints.page(shown, r)) {
            Map<String, Object> who = store.get("users", Store.text(j.get("userid")));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("apply_name", Store.text(j.get("applyname")));
            item.put("apply_mobile", Store.text(j.get("mobile")));
            item.put("mystatus_revert", Store.text(j.get("userid")).equals(myId) ? "1" : "0");
            item.put("apply_icon", who == null ? "" : Store.text(who.get("icon")));
            item.put("apply_address", Store.text(j.get("address_apply")));
            item.put("apply_notes", Store.text(j.get("notes")));
            item.put("apply_createtime", Store.text(j.get("createtime")));
            out.add(item);
        }
        return Reply.ok().with("applycount", String.valueOf(joinCount(store, uid))).with("joinlist", out);
    }
}
