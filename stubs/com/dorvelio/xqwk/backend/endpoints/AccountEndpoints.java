/*
 * Part of the backend stand-in (see BackendServer): sign-in. v1/authcode makes a 6-digit SMS code
 * and prints it to the server's log (no SMS is sent; the request's signature is not checked);
 * v1/login signs in with that code (a new number becomes a user; code 1 while the user has no
 * password yet) or with the password; v1/setpassword sets it; v1/userinfo/{id} reads the profile.
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.BackendServer;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountEndpoints implements Endpoints {

    /** How long an SMS code stays valid. */
    static final long CODE_TTL_MS = 5 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Router router, Store store) {
        router.on("POST", "v1/authcode", r -> authcode(store, r));
        router.on("POST", "v1/login", r -> login(store, r));
        router.on("POST", "v1/setpassword", r -> setPassword(store, r));
        router.on("GET", "v1/userinfo/{id}", r -> userinfo(store, r));
    }

    static String mobile(Request r) {
        String mobile = r.str("mobile").trim();
        if (mobile.isEmpty()) {
            throw new ApiError(1005, "手机号码不能为空");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(1005, "手机号码格式不正确");
        }
        return mobile;
    }

    private Object authcode(Store store, Request r) {
        String mobile = mobile(r);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("code", code);
        rec.put("time", System.currentTimeMillis());
        store.put("authcodes", mobile, rec);
        BackendServer.log("SMS code for " + mobile + ": " + code);
        return Reply.ok("验证码已发送");
    }

    /** Signs up a new number (no password yet). */
    static Map<String, Object> newUser(Store store, String mobile) {
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("mobile", mobile);
        rec.put("nick", "用户" + mobile.substring(7));
        rec.put("sex", "");
        rec.put("jobs", "");
        rec.put("marital", "");
        rec.put("interest", "");
        rec.put("icon", "");
        rec.put("ibeacon_uuid", UUID.randomUUID().toString());
        rec.put("password", "");
        return store.get("users", store.insert("users", rec));
    }

    /** Checks the SMS code last sent to mobile and uses it up; a wrong or expired code answers 1006. */
    static void useAuthcode(Store store, String mobile, String given) {
        Map<String, Object> sent = store.get("authcodes", mobile);
        if (sent == null || !Store.text(sent.get("code")).equals(given.trim())) {
            throw new ApiError(1006, "验证码错误");
        }
        if (System.currentTimeMillis() - Long.parseLong(Store.text(sent.get("time"))) > CODE_TTL_MS) {
            store.remove("authcodes", mobile);
            throw new ApiError(1006, "验证码已过期，请重新获取");
        }
        store.remove("authcodes", mobile);
    }

    static Reply loginReply(int code, String msg, Map<String, Object> user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", user.get("token"));
        data.put("userid", user.get("id"));
        return Reply.of(code, msg).with("data", data);
    }

    private Object login(Store store, Request r) {
        String mobile = mobile(r);
        String option = r.str("option");
        Map<String, Object> user = store.findOne("users", "mobile", mobile);
        if ("authcode".equals(option)) {
            useAuthcode(store, mobile, r.require("authcode"));
            if (user == null) {
                user = newUser(store, mobile);
            }
            user = newToken(store, user);
            if (Store.text(user.get("password")).isEmpty()) {
                return loginReply(1, "首次登录，请设置密码", user);
            }
            return loginReply(0, "登录成功", user);
        } else if ("password".equals(option)) {
            String password = r.require("password");
            if (user == null) {
                throw new ApiError(1001, "该手机号尚未注册，请用验证码登录");
            }
            if (Store.text(user.get("password")).isEmpty()) {
                throw new ApiError(1001, "尚未设置密码，请用验证码登录");
            }
            if (!Users.hash(Store.text(user.get("id")), password).equals(user.get("password"))) {
                throw new ApiError(1001, "手机号或密码错误");
            }
            return loginReply(0, "登录成功", newToken(store, user));
        }
        throw new ApiError(1005, "不支持的登录方式");
    }

    static Map<String, Object> newToken(Store store, Map<String, Object> user) {
        String id = Store.text(user.get("id"));
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("token", UUID.randomUUID().toString().replace("-", ""));
        store.update("users", id, f);
        return store.get("users", id);
    }

    private Object setPassword(Store store, Request r) {
        Map<String, Object> user = Users.byToken(store, r.str("token"));
        String password = r.require("password");
        if (password.length() < 6) {
            throw new ApiError(1005, "密码至少6位");
        }
        String id = Store.text(user.get("id"));
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("password", Users.hash(id, password));
        store.update("users", id, f);
        return loginReply(0, "密码设置成功", store.get("users", id));
    }

    private Object userinfo(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("id"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userid", Store.text(user.get("id")));
        for (String k : new String[]{"nick", "sex", "mobile", "jobs", "marital", "interest", "icon"}) {
            info.put(k, Store.text(user.get(k)));
        }
        // A user without an avatar has none (null), as the app's profile screens expect.
        if (Store.text(user.get("icon")).isEmpty()) {
            info.put("icon", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userinfo", info);
        return Reply.ok().with("data", data);
    }
}
