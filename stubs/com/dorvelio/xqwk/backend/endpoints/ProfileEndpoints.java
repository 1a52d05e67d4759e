/*
 * Part of the backend stand-in (see BackendServer): the account, profile, settings and notices
 * part. WeChat sign-in (v1/login/wx, v1/login/wx_bind_mobile): WeChat's OAuth server is not here,
 * so the codes WeChat would issue are kept in table wx_codes {id = code, openid, unionid, nickname,
 * sex, headimgurl}, put there by whoever plays WeChat; a code is good once. Also: changing the
 * password and the bound phone with an SMS code (v1/user, v1/modifymobile/{id}), the profile with
 * its avatar (PUT v1/userinfo/{id}), file upload (upload), app feedback (v1/app/feedback) and the
 * system messages (v1/messagelist/{userid},
 * v1/message/{messageid}, v1/messagecontent/{contentid}).
 *
 * Tables: users gains wx_openid, wx_unionid; wx_pending {id = openid, the WeChat profile} holds a
 * WeChat account between sign-in and binding a phone; feedback {id, content, contact, images,
 * package_name, time}; messages {id, userid, messagetype, title, content, createtime, read}.
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileEndpoints implements Endpoints {

    private static final String[] WX_FIELDS = {"openid", "nickname", "sex", "headimgurl", "unionid"};
    private static final List<String> MARITAL = Arrays.asList("", "0", "1", "2", "3");
    private static final List<String> SEXES = Arrays.asList("", "男", "女");

    @Override
    public void register(Router router, Store store) {
        router.on("POST", "v1/login/wx", r -> wxLogin(store, r));
        router.on("POST", "v1/login/wx_bind_mobile", r -> wxBindMobile(store, r));
        router.on("PUT", "v1/user", r -> changePassword(store, r));
        router.on("PUT", "v1/modifymobile/{id}", r -> changeMobile(store, r));
        router.on("PUT", "v1/userinfo/{id}", r -> setUserinfo(store, r));
        router.on("POST", "upload", r -> upload(store, r));
        router.on("POST", "v1/app/feedback", r -> feedback(store, r));
        router.on("GET", "v1/messagelist/{userid}", r -> messageList(store, r));
        router.on("DELETE", "v1/message/{messageid}", r -> deleteMessage(store, r));
        router.on("GET", "v1/messagecontent/{contentid}", r -> messageContent(store, r));
    }

    /** The operator's messages carry a type and a sending time. */
    @Override
    public void seed(Store store) {
        for (Map<String, Object> m : store.list("messages")) {
            Map<String, Object> f = new LinkedHashMap<>();
            if (!m.containsKey("messagetype")) {
                f.put("messagetype", "物业通知");
            }
            if (!m.containsKey("createtime")) {
                f.put("createtime", "2019-05-06 09:00:00");
            }
            store.update("messages", Store.text(m.get("id")), f);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Where a stored file is served, as an address the app can load. */
    private static String url(Request r, String path) {
        String host = r.header("Host");
        return host == null ? path : "http://" + host + "/" + path;
    }

    /** The user of the path id, who must also hold the token sent. */
    private static Map<String, Object> owner(Store store, Request r, String idParam) {
        Map<String, Object> user = Users.byId(store, r.get(idParam));
        if (!Store.text(user.get("token")).equals(r.str("token")) || r.str("token").isEmpty()) {
            throw new ApiError(Users.UNAUTHORIZED, Users.UNAUTHORIZED_MSG);
        }
        return user;
    }

    private Object wxLogin(Store store, Request r) {
        String wxcode = r.require("wxcode");
        Map<String, Object> wx = store.get("wx_codes", wxcode);
        if (wx == null) {
            throw new ApiError(40029, "微信授权失败，请重试");
        }
        store.remove("wx_codes", wxcode);
        String openid = Store.text(wx.get("openid"));
        String unionid = Store.text(wx.get("unionid"));
        Map<String, Object> user = unionid.isEmpty() ? null : store.findOne("users", "wx_unionid", unionid);
        if (user == null) {
            user = store.findOne("users", "wx_openid", openid);
        }
        if (user != null) {
            Map<String, Object> u = AccountEndpoints.newToken(store, user);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userid", u.get("id"));
            data.put("token", u.get("token"));
            return Reply.ok("登录成功").with("data", data);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : WX_FIELDS) {
            info.put(k, Store.text(wx.get(k)));
        }
        store.put("wx_pending", openid, info);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wx_userinfo", info);
        return Reply.of(2, "请绑定手机号码").with("data", data);
    }

    private Object wxBindMobile(Store store, Request r) {
        String mobile = AccountEndpoints.mobile(r);
        String authcode = r.require("authcode");
        String openid = r.require("openid");
        Map<String, Object> wx = store.get("wx_pending", openid);
        if (wx == null) {
            throw new ApiError(40029, "微信授权已失效，请重新登录");
        }
        Map<String, Object> user = store.findOne("users", "mobile", mobile);
        if (user != null && !Store.text(user.get("wx_openid")).isEmpty()) {
            throw new ApiError(1007, "该手机号已绑定其他微信");
        }
        AccountEndpoints.useAuthcode(store, mobile, authcode);
        if (user == null) {
            user = AccountEndpoints.newUser(store, mobile);
        }
        String id = Store.text(user.get("id"));
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("wx_openid", openid);
        f.put("wx_unionid", Store.text(wx.get("unionid")));
        if (Store.text(user.get("icon")).isEmpty()) {
            f.put("icon", Store.text(wx.get("headimgurl")));
        }
        if (Store.text(user.get("nick")).equals("用户" + mobile.substring(7)) && !Store.text(wx.get("nickname")).isEmpty()) {
            f.put("nick", Store.text(wx.get("nickname")));
        }
        store.update("users", id, f);
        store.remove("wx_pending", openid);
        user = AccountEndpoints.newToken(store, store.get("users", id));
        if (Store.text(user.get("password")).isEmpty()) {
            return AccountEndpoints.loginReply(1, "绑定成功，请设置密码", user);
        }
        return AccountEndpoints.loginReply(0, "绑定成功", user);
    }

    private static String newPassword(Request r) {
        String password = r.require("password");
        if (password.length() < 6) {
            throw new ApiError(1005, "密码至少6位");
        }
        return password;
    }

    private Object changePassword(Store store, Request r) {
        Map<String, Object> user = Users.byToken(store, r.str("token"));
        String authcode = r.require("authcode");
        String password = newPassword(r);
        AccountEndpoints.useAuthcode(store, Store.text(user.get("mobile")), authcode);
        String id = Store.text(user.get("id"));
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("password", Users.hash(id, password));
        store.update("users", id, f);
        return Reply.ok("密码修改成功");
    }

    private Object changeMobile(Store store, Request r) {
        Map<String, Object> user = owner(store, r, "id");
        String mobile = AccountEndpoints.mobile(r);
        String authcode = r.require("authcode");
        if (mobile.equals(Store.text(user.get("mobile")))) {
            throw new ApiError(1005, "新手机号与原手机号相同");
        }
        if (store.findOne("users", "mobile", mobile) != null) {
            throw new ApiError(1007, "该手机号已被注册");
        }
        AccountEndpoints.useAuthcode(store, mobile, authcode);
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("mobile", mobile);
        // The app signs in again with the new number.
        f.put("token", "");
        store.update("users", Store.text(user.get("id")), f);
        return Reply.ok("修改成功");
    }

    private Object setUserinfo(Store store, Request r) {
        Map<String, Object> user = owner(store, r, "id");
        if (!SEXES.contains(r.str("sex"))) {
            throw new ApiError(1005, "性别不正确");
        }
        if (!MARITAL.contains(r.str("marital"))) {
            throw new ApiError(1005, "婚姻状况不正确");
        }
        Map<String, Object> f = new LinkedHashMap<>();
        for (String k : new String[]{"nick", "sex", "jobs", "interest", "marital"}) {
            f.put(k, r.str(k).trim());
        }
        for (Request.FilePart part : r.files) {
            if (part.field.equals("icon") && part.bytes.length > 0) {
                f.put("icon", url(r, store.saveFile(part.filename, part.bytes, part.contentType)));
            }
        }
        store.update("users", Store.text(user.get("id")), f);
        return Reply.ok("保存成功");
    }

    private Object upload(Store store, Request r) {
        for (Request.FilePart part : r.files) {
            if (part.bytes.length > 0) {
                String path = store.saveFile(part.filename, part.bytes, part.contentType);
                return Reply.ok("文件上传成功").with("file_url", url(r, path))
                        .with("filename", path.substring(path.lastIndexOf('/') + 1));
            }
        }
        throw new ApiError(1005, "缺少参数 file");
    }

    private Object feedback(Store store, Request r) {
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("content", r.require("content"));
        rec.put("contact", r.require("contact"));
        List<String> images = new ArrayList<>();
        for (String name : r.str("images").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            if (store.file(name) == null) {
                throw new ApiError(1005, "图片不存在：" + name);
            }
            images.add(url(r, "files/" + name));
        }
        rec.put("images", images);
        rec.put("package_name", r.str("package_name"));
        rec.put("time", now());
        store.insert("feedback", rec);
        return Reply.ok("提交成功");
    }

    private static boolean read(Map<String, Object> m) {
        return Boolean.parseBoolean(Store.text(m.get("read")));
    }

    /** The newest first; "messageid" pages on after that message, "count" at a time. */
    private Object messageList(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        List<Map<String, Object>> mine = store.find("messages", "userid", Store.text(user.get("id")));
        Collections.reverse(mine);
        int after = r.integer("messageid", Integer.MAX_VALUE);
        int count = r.integer("count", 15);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : mine) {
            int id = Store.integer(m.get("id"));
            if (id >= after) {
                continue;
            }
            if (list.size() == count) {
                break;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("messageid", id);
            item.put("messagetype", Store.text(m.get("messagetype")));
            item.put("title", Store.text(m.get("title")));
            item.put("contentid", id);
            item.put("createtime", Store.text(m.get("createtime")));
            item.put("status", read(m) ? "1" : "0");
            list.add(item);
        }
        return Reply.ok().with("messagelist", list);
    }

    /** The user's own message, or code 1004. */
    private static Map<String, Object> message(Store store, Request r, String idParam) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> m = store.get("messages", r.get(idParam));
        if (m == null || !Store.text(m.get("userid")).equals(Store.text(user.get("id")))) {
            throw new ApiError(1004, "消息不存在");
        }
        return m;
    }

    private Object deleteMessage(Store store, Request r) {
        store.remove("messages", Store.text(message(store, r, "messageid").get("id")));
        return Reply.ok("删除成功");
    }

    private Object messageContent(Store store, Request r) {
        Map<String, Object> m = message(store, r, "contentid");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("read", true);
        store.update("messages", Store.text(m.get("id")), f);
        Map<String, Object> content = new LinkedHashMap<>();
        for (String k : new String[]{"messagetype", "title", "content", "createtime"}) {
            content.put(k, Store.text(m.get(k)));
        }
        return Reply.ok().with("content", content);
    }
}
