/*
 * Stand-in for the smart-home account and device cloud (the server behind
 * msmartsdk.access.cloud.request.UserRequest, DeviceRequest, FamilyRequest, ModelServerManager and
 * the SLK gateway calls), which cannot be had: a small HTTP server on 127.0.0.1 that answers the
 * paths the SDK's managers call from its own store (accounts, sessions, SMS codes, appliances and
 * their bindings, families), checks the request sign with the app key, and relays device frames to
 * appliance stand-ins (ApplianceStandIn). An appliance stand-in just configured onto a router reports
 * itself online here (deviceOnline) with the random code it was given; appliance/sn/apExists finds it
 * by that code, or by its serial. Replies use the cloud's envelope
 * {"errorCode": 0, "msg": "...", "result": {...}} (b2bgateway paths: "data" instead of "result").
 *
 * Point the SDK at it with the setting "msmartsdk.cloud.url" (system property, or environment
 * MSMARTSDK_CLOUD_URL), e.g. http://127.0.0.1:8090; see HttpHelper.
 * Run alone: java -cp <app test class path> com.branoro.msmartsdk.cloud.AccountCloudServer [port [appKey]]
 * (seed account 13800000000 / 123456; SMS codes are printed).
 */
package com.branoro.msmartsdk.cloud;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountCloudServer {

    /** One account of the cloud. */
    public static class Account {
        public String userId;
        public String mobile;
        public String email;
        public String nickname;
        public String sha256Pwd;   // SHA-256 of the password, as sent at sign-up and reset
        public String iamPwd;      // MD5(MD5(password)), as sent at sign-up and reset
        public String token;       // the partner log-in token (midea/user/login)
        public String pushToken;
        public String profilePicUrl;
        public final Map<String, String> info = new ConcurrentHashMap<>();
        public String plainPassword; // the password when seeded (log-in checks its salted hash)
    }

    /** One appliance record of the cloud, bound to users, reachable through its stand-in. */
    public static class Appliance {
        public String id;
        public String sn;
        public String type;
        public String name;
        public String modelNumber = "";
        public String des = "";
        public String ownerId;
        public String homegroupId = "";
        public boolean active = true;
        public boolean online = true;
        public final List<String> users = Collections.synchronizedList(new ArrayList<String>());
        public ApplianceStandIn device;
    }

    /** One family (home group). */
    public static class Family {
        public String id;
        public String number;
        public String name;
        public String des = "";
        public String address = "";
        public String coordinate = "";
        public String creatorId;
        public boolean isDefault;
        public final List<String> members = Collections.synchronizedList(new ArrayList<String>());
        public final List<String> invited = Collections.synchronizedList(new ArrayList<String>());
        public final List<String> applicants = Collections.synchronizedList(new ArrayList<String>());
    }

    /** A B2B gateway (SLK) of a house, with its sub-devices (by node id) and scenes. */
    public static class Gateway {
        public String applianceId;
        public String houseId;
        public String name;
        public final Map<String, JSONObject> subDevices = new LinkedHashMap<>();
        /** scene id -> {"sceneID", "name", "stype", "actions": [{"nodeid", "OnOff"}]} */
        public final Map<Integer, JSONObject> scenes = new LinkedHashMap<>();
    }

    public final String appKey;
    public final Map<String, Gateway> gateways = new ConcurrentHashMap<>();      // by appliance id
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();      // by userId
    public final Map<String, String> sessions = new ConcurrentHashMap<>();       // sessionId -> userId
    public final Map<String, String> dataKeys = new ConcurrentHashMap<>();       // sessionId -> data key
    public final Map<String, String> loginIds = new ConcurrentHashMap<>();       // account -> loginId
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();       // mobile -> code
    public final Map<String, String> resetIds = new ConcurrentHashMap<>();       // mobile -> resetId
    public final Map<String, String> thirdUsers = new ConcurrentHashMap<>();     // thirdUid -> access token
    public final Map<String, Appliance> appliances = new ConcurrentHashMap<>();  // by id
    public final Map<String, Family> families = new ConcurrentHashMap<>();       // by id
    public final Map<String, String> deviceTypes = new LinkedHashMap<>();
    /** Random code (hex) each appliance reported when it came online after configuration, by SN. */
    public final Map<String, String> randomCodes = new ConcurrentHashMap<>();
    /** Every request path seen, in order ("/user/login" ...). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger ids = new AtomicInteger(100);
    private final Random random = new Random();
    private StandInServer server;

    public AccountCloudServer(String appKey) {
        this.appKey = appKey;
        deviceTypes.put("0xAC", "air conditioner");
        deviceTypes.put("0x13", "light");
        deviceTypes.put("0x16", "gateway");
    }

    public static void main(String[] args) throws Exception {
        AccountCloudServer cloud = new AccountCloudServer(args.length > 1 ? args[1] : "msmart-app-key");
        cloud.addAccount("13800000000", null, "123456", "Seed user");
        int port = cloud.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("account cloud stand-in on http://127.0.0.1:" + port);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = new StandInServer(port, "/", this::handle);
        return server.port();
    }

    public String baseUrl() {
        return server.url();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- store

    public Account addAccount(String mobile, String email, String password, String nickname) {
        Account a = new Account();
        a.userId = String.valueOf(ids.incrementAndGet());
        a.mobile = mobile;
        a.email = email;
        a.nickname = nickname;
        a.plainPassword = password;
        a.sha256Pwd = sha256(password);
        a.iamPwd = md5(md5(password));
        a.token = "token-" + a.userId;
        accounts.put(a.userId, a);
        return a;
    }

    /** Adds an appliance owned by (and bound to) the given user, answered by the given stand-in. */
    public Appliance addAppliance(ApplianceStandIn device, String name, String ownerId) {
        Appliance ap = new Appliance();
        ap.id = device.id;
        ap.sn = device.sn;
        ap.type = String.format("0x%02X", device.type);
        ap.name = name;
        ap.ownerId = ownerId;
        ap.device = device;
        if (ownerId != null) {
            ap.users.add(ownerId);
        }
        appliances.put(ap.id, ap);
        return ap;
    }

    /** Adds a family created by the given user (a house of the B2B gateway calls). */
    public Family addFamily(String name, String creatorId) {
        Family f = new Family();
        f.id = String.valueOf(ids.incrementAndGet());
        f.number = String.valueOf(100000 + ids.get());
        f.name = name;
        f.creatorId = creatorId;
        f.members.add(creatorId);
        families.put(f.id, f);
        return f;
    }

    /** Adds a gateway to a house, with sub-devices given as node ids (switched off). */
    public Gateway addGateway(String applianceId, String houseId, String... nodeIds) throws JSONException {
        Gateway g = new Gateway();
        g.applianceId = applianceId;
        g.houseId = houseId;
        g.name = "gateway " + applianceId;
        for (String nodeId : nodeIds) {
            g.subDevices.put(nodeId, new JSONObject().put("nodeid", nodeId).put("modelid", "light").put("OnOff", 0).put("Level", 0));
        }
        gateways.put(applianceId, g);
        return g;
    }

    /**
     * An appliance stand-in on its router reports itself online with the random code it was
     * configured with: the cloud keeps (or makes) its unbound record under the id it now has.
     */
    public synchronized Appliance deviceOnline(ApplianceStandIn device) {
        Appliance ap = findBySn(device.sn);
        if (ap == null) {
            ap = addAppliance(device, null, null);
        }
        appliances.remove(ap.id);
        // one that was never given an id gets the one derived from its access point's name and SN
        ap.id = "0".equals(device.id) ? Util.getDeviceId(String.format("midea_%02x_%s", device.type & 0xff,
                device.sn.substring(device.sn.length() - 8, device.sn.length() - 4)), device.sn) : device.id;
        ap.device = device;
        ap.online = true;
        ap.modelNumber = String.valueOf(device.subType);
        appliances.put(ap.id, ap);
        randomCodes.put(device.sn, Util.bytesToHexString(device.randomCode));
        return ap;
    }

    public Account findAccount(String mobileOrEmail) {
        for (Account a : accounts.values()) {
            if (mobileOrEmail != null && (mobileOrEmail.equals(a.mobile) || mobileOrEmail.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    public Appliance findBySn(String sn) {
        for (Appliance ap : appliances.values()) {
            if (ap.sn.equals(sn)) {
                return ap;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    /** A request as the handlers see it. */
    public static class Call {
        public String path;
        public final Map<String, String> params = new TreeMap<>();
        public JSONObject body;
        public byte[] raw;
        public String userId;
        public String dataKey;

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** A reply: errorCode with message, or a result. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.path = exchange.getRequestURI().getPath();
        requests.add(call.path);
        String reply;
        boolean b2b = call.path.contains("b2bgateway");
        try {
            call.raw = StandInServer.readBytes(exchange.getRequestBody());
            StandInServer.form(exchange.getRequestURI().getRawQuery(), call.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String text = new String(call.raw, StandardCharsets.UTF_8);
            if (type != null && type.contains("json")) {
                call.body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } else if (type == null || type.contains("urlencoded")) {
                StandInServer.form(text, call.params);
            }
            checkSign(call);
            if (!call.p("sessionId").isEmpty()) {
                call.userId = sessions.get(call.p("sessionId"));
                call.dataKey = dataKeys.get(call.p("sessionId"));
            }
            Object result = route(call);
            JSONObject out = new JSONObject().put("errorCode", 0).put("msg", "ok");
            if (result != null) {
                out.put(b2b ? "data" : "result", result);
            }
            reply = out.toString();
        } catch (Fail f) {
            reply = envelope(f.code, f.getMessage());
        } catch (Exception e) {
            reply = envelope(1000, "server error: " + e);
        }
        StandInServer.sendJson(exchange, reply);
    }

    private static String envelope(int code, String msg) {
        try {
            return new JSONObject().put("errorCode", code).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The sign rule: path, then the sorted key=value pairs joined by "&", then the app key, SHA-256. */
    private void checkSign(Call call) throws Fail {
        String sign = call.params.get("sign");
        if (sign == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(call.path);
        boolean first = true;
        for (Map.Entry<String, String> e : call.params.entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            if (!e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        if (!sha256(sb.append(appKey).toString()).equalsIgnoreCase(sign)) {
            throw new Fail(3144, "sign error");
        }
    }

    private Account user(Call call) throws Fail {
        Account a = call.userId == null ? null : accounts.get(call.userId);
        if (a == null) {
            throw new Fail(3106, "invalid session");
        }
        return a;
    }

    private Object route(Call c) throws Exception {
        String path = c.path.startsWith("/v1/") || c.path.startsWith("/v2/") ? c.path.substring(3) : c.path;
        switch (path) {
            // ---- account
            case "/user/login/id/get": {
                if (findAccount(c.p("loginAccount")) == null) {
                    throw new Fail(3102, "account not registered");
                }
                String loginId = UUID.randomUUID().toString().replace("-", "");
                loginIds.put(c.p("loginAccount"), loginId);
                return new JSONObject().put("loginId", loginId);
            }
            case "/user/login": {
                Account a = findAccount(c.p("loginAccount"));
                String loginId = loginIds.remove(c.p("loginAccount"));
                if (a == null || loginId == null) {
                    throw new Fail(3102, "account not registered");
                }
                boolean ok = a.plainPassword != null && sha256(a.plainPassword + loginId + appKey).equalsIgnoreCase(c.p("password"));
                ok |= sha256(a.iamPwd + sha256(loginId) + appKey).equalsIgnoreCase(c.p("iampwd"));
                if (!ok) {
                    throw new Fail(3105, "wrong password");
                }
                if (!"false".equals(c.p("pushToken")) && !c.p("pushToken").isEmpty()) {
                    a.pushToken = c.p("pushToken");
                }
                return session(a);
            }
            case "/midea/user/login": {
                Account a = findAccount(c.params.containsKey("mobile") ? c.p("mobile") : c.p("email"));
                if (a == null || !a.token.equals(c.p("token"))) {
                    throw new Fail(3105, "token invalid");
                }
                return session(a);
            }
            case "/user/third/login": {
                String uid = EncodeAndDecodeUtils.getInstance().daesWithKey(c.p("thirdUID"), appKey);
                String token = uid == null ? null : thirdUsers.get(uid);
                if (token == null || !token.equals(c.p("tAccessToken"))) {
                    throw new Fail(3105, "third party token invalid");
                }
                Account a = findAccount("third-" + c.p("src") + "-" + uid);
                if (a == null) {
                    a = addAccount(null, "third-" + c.p("src") + "-" + uid, UUID.randomUUID().toString(), "user " + uid);
                }
                return session(a);
            }
            case "/user/logout": {
                user(c);
                sessions.remove(c.p("sessionId"));
                return null;
            }
            case "/user/session/update":
                user(c);
                return null;
            case "/user/info/get":
                return userJson(user(c));
            case "/user/account/search": {
                user(c);
                Account a = findAccount(c.p("loginAccount"));
                if (a == null) {
                    throw new Fail(3102, "account not registered");
                }
                return userJson(a);
            }
            case "/user/info/modify": {
                Account a = user(c);
                if (c.params.containsKey("nickname")) {
                    a.nickname = c.p("nickname");
                }
                for (String k : new String[]{"sex", "age", "address", "phone", "signature"}) {
                    if (c.params.containsKey(k)) {
                        a.info.put(k, c.p(k));
                    }
                }
                return null;
            }
            case "/user/push/token/update":
                user(c).pushToken = c.p("pushToken");
                return null;
            case "/user/profile/pic/upload": {
                Account a = user(c);
                if (c.raw.length == 0) {
                    throw new Fail(1001, "no picture");
                }
                // The uploaded picture bytes are not kept anywhere; only a URL is built from the
                // base URL and the user id, and route has no case for a "/pic/" path, so that URL
                // returns the 1007 "no such path" envelope rather than an image.
                a.profilePicUrl = baseUrl() + "/pic/" + a.userId + ".jpg";
                return new JSONObject().put("profilePicUrl", a.profilePicUrl);
            }
            case "/user/mobile/verify/get": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(c.p("mobile"), code);
                // The code is only printed here and kept in smsCodes, not sent as a text message,
                // so a client under test has to read it from standard output or from smsCodes
                // before calling the register or reset-verify path.
                System.out.println("[account cloud] SMS code for " + c.p("mobile") + " (type " + c.p("type") + "): " + code);
                return null;
            }
            case "/user/mobile/register": {
                checkCode(c.p("mobile"), c.p("verifyCode"));
                if (findAccount(c.p("mobile")) != null) {
                    throw new Fail(3101, "account already registered");
                }
                register(c, c.p("mobile"), null);
                return null;
            }
            case "/user/email/register": {
                if (findAccount(c.p("email")) != null) {
                    throw new Fail(3101, "account already registered");
                }
                register(c, null, c.p("email"));
                return null;
            }
            case "/user/reset/mobile/verify": {
                checkCode(c.p("mobile"), c.p("verifyCode"));
                if (findAccount(c.p("mobile")) == null) {
                    throw new Fail(3102, "account not registered");
                }
                String resetId = UUID.randomUUID().toString();
                resetIds.put(c.p("mobile"), resetId);
                return new JSONObject().put("resetId", resetId);
            }
            case "/user/password/mobile/reset": {
                Account a = findAccount(c.p("mobile"));
                if (a == null || !c.p("resetId").equals(resetIds.remove(c.p("mobile")))) {
                    throw new Fail(3107, "reset id invalid");
                }
                a.sha256Pwd = c.p("password");
                a.iamPwd = c.p("iampwd");
                a.plainPassword = null;
                return null;
            }
            case "/user/password/email/reset":
                if (findAccount(c.p("loginAccount")) == null) {
                    throw new Fail(3102, "account not registered");
                }
                // Only prints a line: no mail is sent, no reset id is stored and the account is
                // left unchanged, unlike the mobile reset, which goes through resetIds.
                System.out.println("[account cloud] reset mail sent to " + c.p("loginAccount"));
                return null;
            // ---- appliances
            case "/appliance/type/list/get": {
                user(c);
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> e : deviceTypes.entrySet()) {
                    list.put(new JSONObject().put("type", e.getKey()).put("name", e.getValue()));
                }
                return new JSONObject().put("list", list);
            }
            case "/appliance/user/list/get": {
                Account a = user(c);
                JSONArray list = new JSONArray();
                for (Appliance ap : appliances.values()) {
                    if (ap.users.contains(a.userId)) {
                        list.put(applianceJson(ap, c.dataKey).put("userId", ap.ownerId).put("userType", "1"));
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "/appliance/list/get": {
                user(c);
                JSONArray list = new JSONArray();
                for (Appliance ap : appliances.values()) {
                    if (ap.homegroupId.equals(c.p("homegroupId"))) {
                        list.put(applianceJson(ap, c.dataKey));
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "/appliance/user/bind":
            case "/appliance/home/bind":
            case "/appliance/active": {
                Account a = user(c);
                String sn = decrypt(c, "referSn");
                Appliance ap = findBySn(sn);
                if (ap == null) {
                    throw new Fail(3201, "appliance not found");
                }
                if (ap.ownerId != null && !ap.ownerId.equals(a.userId)) {
                    throw new Fail(3202, "appliance bound by another user");
                }
                ap.ownerId = a.userId;
                ap.active = true;
                if (!ap.users.contains(a.userId)) {
                    ap.users.add(a.userId);
                }
                if (c.params.containsKey("applianceName")) {
                    ap.name = c.p("applianceName");
                }
                if (c.params.containsKey("modelNumber")) {
                    ap.modelNumber = c.p("modelNumber");
                }
                if (c.params.containsKey("homegroupId")) {
                    ap.homegroupId = c.p("homegroupId");
                }
                return new JSONObject().put("id", ap.id);
            }
            case "/appliance/sn/apExists": {
                // a phone waiting for an appliance it configured: by the random code it gave it
                // (answered as "sn#type info"), or by the serial when the code is "0"
                user(c);
                String code = c.p("randomCode");
                boolean byCode = !code.isEmpty() && !code.replace("0", "").isEmpty();
                String sn = c.p("sn").replace("0", "").isEmpty() ? c.p("sn") : decrypt(c, "sn");
                JSONArray containers = new JSONArray();
                for (Map.Entry<String, String> e : randomCodes.entrySet()) {
                    Appliance ap = findBySn(e.getKey());
                    if (ap == null || (byCode ? !code.equalsIgnoreCase(e.getValue()) : !ap.sn.equals(sn))) {
                        continue;
                    }
                    // type info: the type at characters 12-13, the model at 16-17
                    String found = byCode ? ap.sn + "#" + String.format("%012x%s00%02x", 0, ap.type.substring(2).toLowerCase(), Integer.parseInt(ap.modelNumber) & 0xff) : ap.sn;
                    containers.put(new JSONObject().put("encryptedSn", EncodeAndDecodeUtils.getInstance().encodeAES(found, c.dataKey)));
                }
                return new JSONObject().put("containers", containers);
            }
            case "/appliance/info/bind/get": {
                user(c);
                // a family's add asks by serial number; a family-bound appliance has status "1"
                Appliance ap = findBySn(c.p("applianceId")) != null ? findBySn(c.p("applianceId")) : appliance(c);
                Account owner = ap.ownerId == null ? null : accounts.get(ap.ownerId);
                Family f = families.get(ap.homegroupId);
                return applianceJson(ap, c.dataKey).put("bindStatus", owner == null ? "0" : f != null ? "1" : "2")
                        .put("homegroupName", f == null ? "" : f.name)
                        .put("userId", ap.ownerId == null ? "" : ap.ownerId)
                        .put("userName", owner == null ? "" : owner.nickname)
                        .put("userAccount", owner == null ? "" : owner.mobile != null ? owner.mobile : owner.email)
                        .put("homegroupId", ap.homegroupId);
            }
            case "/appliance/info/modify": {
                user(c);
                Appliance ap = appliance(c);
                ap.name = c.p("applianceName");
                if (c.params.containsKey("applianceDes")) {
                    ap.des = c.p("applianceDes");
                }
                return null;
            }
            case "/appliance/user/unbind": {
                Account a = user(c);
                Appliance ap = appliance(c);
                ap.users.remove(a.userId);
                if (a.userId.equals(ap.ownerId)) {
                    ap.ownerId = null;
                    ap.users.clear();
                }
                return null;
            }
            case "/appliance/delete": {
                Account a = user(c);
                Appliance ap = appliance(c);
                if (!a.userId.equals(ap.ownerId)) {
                    throw new Fail(3203, "only the owner may delete the appliance");
                }
                appliances.remove(ap.id);
                return null;
            }
            case "/appliance/user/share/request/send":
            case "/appliance/user/share/invite/send": {
                Account a = user(c);
                Appliance ap = appliance(c);
                if (!a.userId.equals(ap.ownerId)) {
                    throw new Fail(3203, "only the owner may share the appliance");
                }
                if (!accounts.containsKey(c.p("userId"))) {
                    throw new Fail(3102, "user not found");
                }
                if (!ap.users.contains(c.p("userId"))) {
                    ap.users.add(c.p("userId"));
                }
                return null;
            }
            case "/appliance/user/share/cancel": {
                user(c);
                appliance(c).users.remove(c.p("userId"));
                return null;
            }
            case "/appliance/share/user/list": {
                user(c);
                JSONArray list = new JSONArray();
                for (String id : c.p("applianceIds").split(",")) {
                    Appliance ap = appliances.get(id.trim());
                    if (ap == null) {
                        continue;
                    }
                    for (String uid : new ArrayList<>(ap.users)) {
                        Account u = accounts.get(uid);
                        if (u != null && !uid.equals(ap.ownerId)) {
                            list.put(userJson(u).put("applianceId", ap.id));
                        }
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "/appliance/transparent/send":
            case "/b2bgateway/appliance/transparent/send": {
                user(c);
                return new JSONObject().put("reply", relay(appliance(c), c.p("order"), c.dataKey));
            }
            case "/b2bgateway/device/transport": {
                JSONObject data = c.body == null ? null : c.body.optJSONObject("data");
                if (data == null) {
                    throw new Fail(1001, "data is empty");
                }
                Appliance ap = appliances.get(data.optString("devId"));
                if (ap == null) {
                    throw new Fail(3201, "appliance not found");
                }
                // This call carries no session: the payload is under the data key of a session of
                // a user the appliance is bound to.
                for (Map.Entry<String, String> e : sessions.entrySet()) {
                    String key = dataKeys.get(e.getKey());
                    if (ap.users.contains(e.getValue()) && key != null
                            && EncodeAndDecodeUtils.getInstance().decodeAES(data.optString("payload"), key) != null) {
                        return new JSONObject().put("reply", relay(ap, data.optString("payload"), key));
                    }
                }
                throw new Fail(3106, "invalid session");
            }
            // ---- families
            case "/homegroup/add": {
                Account a = user(c);
                Family f = new Family();
                f.id = String.valueOf(ids.incrementAndGet());
                f.number = String.valueOf(100000 + ids.get());
                f.name = c.p("name");
                f.des = c.p("des");
                f.address = c.p("address");
                f.coordinate = c.p("coordinate");
                f.creatorId = a.userId;
                f.members.add(a.userId);
                families.put(f.id, f);
                return new JSONObject().put("id", f.id).put("number", f.number);
            }
            case "/homegroup/list/get": {
                Account a = user(c);
                JSONArray list = new JSONArray();
                for (Family f : families.values()) {
                    if (f.members.contains(a.userId)) {
                        list.put(familyJson(f).put("roleId", a.userId.equals(f.creatorId) ? "1001" : "1002"));
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "/homegroup/info/modify": {
                user(c);
                Family f = family(c);
                if (c.params.containsKey("name")) {
                    f.name = c.p("name");
                }
                if (c.params.containsKey("des")) {
                    f.des = c.p("des");
                }
                return null;
            }
            case "/homegroup/default/set": {
                Account a = user(c);
                Family chosen = family(c);
                for (Family f : families.values()) {
                    if (f.members.contains(a.userId)) {
                        f.isDefault = f == chosen;
                    }
                }
                return null;
            }
            case "/homegroup/delete": {
                Account a = user(c);
                Family f = family(c);
                if (!a.userId.equals(f.creatorId)) {
                    throw new Fail(3301, "only the creator may delete the family");
                }
                families.remove(f.id);
                return null;
            }
            case "/homegroup/member/get": {
                Account a = user(c);
                Family f = family(c);
                if (!f.members.contains(a.userId)) {
                    throw new Fail(3303, "not a member of the family");
                }
                JSONArray list = new JSONArray();
                for (String uid : new ArrayList<>(f.members)) {
                    Account u = accounts.get(uid);
                    list.put(userJson(u).put("userId", uid).put("roleId", uid.equals(f.creatorId) ? "1001" : "1002"));
                }
                return new JSONObject().put("list", list);
            }
            case "/homegroup/member/add/send": {
                Account a = user(c);
                Family f = family(c);
                Account invited = findAccount(c.p("loginAccount"));
                if (invited == null) {
                    throw new Fail(3102, "account not registered");
                }
                if (!a.userId.equals(f.creatorId)) {
                    throw new Fail(3301, "only the creator may invite");
                }
                f.invited.add(invited.userId);
                return null;
            }
            case "/homegroup/member/add/response": {
                Account a = user(c);
                Family f = family(c);
                if (!f.invited.remove(a.userId)) {
                    throw new Fail(3304, "no invitation");
                }
                if ("1".equals(c.p("accept")) && !f.members.contains(a.userId)) {
                    f.members.add(a.userId);
                }
                return null;
            }
            case "/homegroup/member/join/send": {
                Account a = user(c);
                family(c).applicants.add(a.userId);
                return null;
            }
            case "/homegroup/member/join/response": {
                Account a = user(c);
                Family f = family(c);
                if (!a.userId.equals(f.creatorId) || !f.applicants.remove(c.p("userId"))) {
                    throw new Fail(3304, "no such application");
                }
                if ("1".equals(c.p("accept"))) {
                    f.members.add(c.p("userId"));
                }
                return null;
            }
            case "/homegroup/member/quit": {
                Account a = user(c);
                family(c).members.remove(a.userId);
                return null;
            }
            case "/homegroup/member/delete": {
                Account a = user(c);
                Family f = family(c);
                if (!a.userId.equals(f.creatorId)) {
                    throw new Fail(3301, "only the creator may remove members");
                }
                f.members.remove(c.p("userId"));
                return null;
            }
            case "/homegroup/id/search":
            case "/homegroup/number/search":
            case "/homegroup/name/search": {
                user(c);
                for (Family f : families.values()) {
                    if (f.id.equals(c.p("homegroupId")) || f.number.equals(c.p("homegroupNumber")) || f.name.equals(c.p("homegroupName"))) {
                        Account creator = accounts.get(f.creatorId);
                        return new JSONObject().put("homegroup", familyJson(f)
                                .put("creatorNickname", creator == null ? "" : creator.nickname)
                                .put("creatorMobile", creator == null || creator.mobile == null ? "" : creator.mobile));
                    }
                }
                throw new Fail(3302, "family not found");
            }
            // ---- B2B gateway (SLK)
            case "/b2bgateway/house/list": {
                Account a = user(c);
                JSONArray list = new JSONArray();
                for (Family f : families.values()) {
                    if (f.members.contains(a.userId)) {
                        list.put(new JSONObject().put("houseid", f.id).put("name", f.name));
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "/b2bgateway/gateway/info": {
                Account a = user(c);
                String houseId = body(c).optJSONObject("data") == null ? "" : body(c).optJSONObject("data").optString("houseid");
                Family f = families.get(houseId);
                if (f == null || !f.members.contains(a.userId)) {
                    throw new Fail(3302, "house not found");
                }
                for (Gateway g : gateways.values()) {
                    if (g.houseId.equals(houseId)) {
                        return new JSONObject().put("applianceid", g.applianceId).put("name", g.name).put("houseid", houseId);
                    }
                }
                throw new Fail(3401, "no gateway in the house");
            }
            case "/b2bgateway/subdevice/list": {
                Gateway g = gateway(c, body(c).optString("applianceid"));
                JSONArray list = new JSONArray();
                for (JSONObject node : g.subDevices.values()) {
                    list.put(node);
                }
                return new JSONObject().put("list", list);
            }
            case "/b2bgateway/scene/list": {
                Gateway g = gateway(c, body(c).optString("applianceid"));
                JSONArray list = new JSONArray();
                for (JSONObject scene : g.scenes.values()) {
                    if (scene.optInt("stype") == body(c).optInt("stype")) {
                        list.put(scene);
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "/b2bgateway/transport":
                return transport(gateway(c, body(c).optString("applianceid")), body(c).optString("topic"),
                        body(c).optJSONObject("data") == null ? new JSONObject() : body(c).optJSONObject("data"));
            default:
                throw new Fail(1007, "no such path " + c.path);
        }
    }

    private static JSONObject body(Call c) {
        return c.body == null ? new JSONObject() : c.body;
    }

    private Gateway gateway(Call c, String applianceId) throws Fail {
        Account a = user(c);
        Gateway g = gateways.get(applianceId);
        Family f = g == null ? null : families.get(g.houseId);
        if (g == null || f == null || !f.members.contains(a.userId)) {
            throw new Fail(3401, "gateway not found");
        }
        return g;
    }

    /** The gateway's topics: sub-device control and status, scene execution. */
    private Object transport(Gateway g, String topic, JSONObject data) throws Exception {
        switch (topic) {
            case "/subdevice/control": {
                JSONObject node = node(g, data.optString("nodeid"));
                JSONArray ends = data.optJSONArray("endlist");
                for (int i = 0; ends != null && i < ends.length(); i++) {
                    JSONObject event = ends.getJSONObject(i).optJSONObject("event");
                    for (String key : new String[]{"OnOff", "Level"}) {
                        if (event != null && event.has(key)) {
                            node.put(key, event.getInt(key));
                        }
                    }
                }
                return node;
            }
            case "/subdevice/get_status":
                return node(g, data.optString("nodeid"));
            case "/scene/exe": {
                JSONObject scene = g.scenes.get(data.optInt("sceneID"));
                if (scene == null) {
                    throw new Fail(3403, "scene not found");
                }
                JSONArray actions = scene.optJSONArray("actions");
                for (int i = 0; actions != null && i < actions.length(); i++) {
                    JSONObject action = actions.getJSONObject(i);
                    node(g, action.optString("nodeid")).put("OnOff", action.optInt("OnOff"));
                }
                return new JSONObject().put("sceneID", scene.optInt("sceneID"));
            }
            default:
                throw new Fail(3404, "unknown topic " + topic);
        }
    }

    private static JSONObject node(Gateway g, String nodeId) throws Fail {
        JSONObject node = g.subDevices.get(nodeId);
        if (node == null) {
            throw new Fail(3402, "sub-device not found");
        }
        return node;
    }

    private JSONObject session(Account a) throws JSONException {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        String dataKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        sessions.put(sessionId, a.userId);
        dataKeys.put(sessionId, dataKey);
        return new JSONObject().put("sessionId", sessionId).put("userId", a.userId)
                .put("accessToken", EncodeAndDecodeUtils.getInstance().eaesWithKey(dataKey, appKey))
                .put("nickname", a.nickname).put("email", a.email == null ? (a.mobile == null ? "" : a.mobile) : a.email);
    }

    private void register(Call c, String mobile, String email) {
        Account a = addAccount(mobile, email, "", c.params.containsKey("nickname") ? c.p("nickname") : (mobile != null ? mobile : email));
        a.plainPassword = null;
        a.sha256Pwd = c.p("password");
        a.iamPwd = c.p("iampwd");
    }

    private void checkCode(String mobile, String code) throws Fail {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw new Fail(3108, "verify code wrong or expired");
        }
        smsCodes.remove(mobile);
    }

    private Appliance appliance(Call c) throws Fail {
        Appliance ap = appliances.get(c.p("applianceId"));
        if (ap == null) {
            throw new Fail(3201, "appliance not found");
        }
        return ap;
    }

    private Family family(Call c) throws Fail {
        Family f = families.get(c.p("homegroupId"));
        if (f == null) {
            throw new Fail(3302, "family not found");
        }
        return f;
    }

    private String decrypt(Call c, String name) throws Fail {
        String plain = c.dataKey == null ? null : EncodeAndDecodeUtils.getInstance().decodeAES(c.p(name), c.dataKey);
        if (plain == null) {
            throw new Fail(3004, name + " cannot be decrypted");
        }
        return plain;
    }

    /**
     * Hands a frame to the appliance: the order is the LAN datagram as decimal bytes, AES-encrypted
     * with the session's data key; the reply is encoded the same way.
     */
    private String relay(Appliance ap, String order, String dataKey) throws Fail {
        if (!ap.online || ap.device == null) {
            throw new Fail(3123, "appliance offline");
        }
        String plain = dataKey == null ? null : EncodeAndDecodeUtils.getInstance().decodeAES(order, dataKey);
        if (plain == null) {
            throw new Fail(3004, "order cannot be decrypted");
        }
        byte[] answer = ap.device.answerDatagram(Util.decStringToBytes(plain));
        if (answer == null) {
            throw new Fail(3124, "appliance did not answer");
        }
        return EncodeAndDecodeUtils.getInstance().encodeAES(Util.bytesToDecString(answer), dataKey);
    }

    private JSONObject applianceJson(Appliance ap, String dataKey) throws JSONException {
        return new JSONObject().put("id", ap.id)
                .put("sn", dataKey == null ? "" : EncodeAndDecodeUtils.getInstance().encodeAES(ap.sn, dataKey))
                .put("type", ap.type).put("name", ap.name).put("modelNumber", ap.modelNumber).put("des", ap.des)
                .put("activeStatus", ap.active ? "1" : "0").put("onlineStatus", ap.online ? "1" : "0")
                .put("homegroupId", ap.homegroupId);
    }

    private static JSONObject userJson(Account a) throws JSONException {
        JSONObject o = new JSONObject().put("id", a.userId).put("nickname", a.nickname)
                .put("mobile", a.mobile == null ? "" : a.mobile).put("email", a.email == null ? "" : a.email)
                .put("profilePicUrl", a.profilePicUrl == null ? "" : a.profilePicUrl);
        for (Map.Entry<String, String> e : a.info.entrySet()) {
            o.put(e.getKey(), e.getValue());
        }
        return o;
    }

    private static JSONObject familyJson(Family f) throws JSONException {
        return new JSONObject().put("id", f.id).put("number", f.number).put("name", f.name).put("des", f.des)
                .put("address", f.address).put("coordinate", f.coordinate).put("createUserId", f.creatorId)
                .put("isDefault", f.isDefault ? "1" : "0");
    }

    // ---------------------------------------------------------------- helpers

    static String sha256(String s) {
        return digest("SHA-256", s);
    }

    static String md5(String s) {
        return digest("MD5", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
