/*
 * Part of the backend stand-in (see BackendServer): bills, orders, the wallet and its records.
 * Property and utility bills are operator data (seed), per room; a user sees the bills of the
 * rooms of their verified residencies. v1/createorder (WeChat Pay) and v1/pay/alipay/createorder
 * (Alipay) really make the order: from a parking order (paytype 1), a monthly card renewal
 * (paytype 2, monthlydata), bills (paytype 3, monthlyid) or a wallet top-up (paytype "wallet",
 * cost up to 500), at the server's own amount, and answer what the payment app needs (WeChat's
 * signed PayReq fields, Alipay's signed order string). No payment service is behind it, so every
 * order stays unpaid: nothing here marks one paid. The records list (v1/pay/billlist) shows paid
 * orders, which only the operator's seed holds (payments made at the property office).
 *
 * Tables: bills {id = monthlyid, roomuuid, monthly (yyyyMM), status (0 unpaid, 1 paid), alreadyPay,
 * detail [{itemName, cost, fine}]}, payorders {id = orderid, userid, type (1 parking, 2 monthly card,
 * 3 bills, 4 wallet top-up), status (unpaid/paid), channel, amount, dues, payTime, ...},
 * wallets {id = userid, balance, passwd}, config {id = "wxpay": appid, partnerid, key;
 * id = "alipay": app_id}.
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
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PaymentEndpoints implements Endpoints {

    static final double MAX_TOP_UP = 500;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The merchant key Alipay order strings are signed with (made at start; no Alipay checks it here). */
    private static final KeyPair ALIPAY_KEY;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            ALIPAY_KEY = g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "v1/billhouse/{userid}", r -> bills(store, r));
        router.on("POST", "v1/createorder", r -> {
            Map<String, Object> order = createOrder(store, r, "wxpay");
            return Reply.ok("下单成功").with("orderid", Store.text(order.get("id"))).with("payjsondata", weChatPayReq(store, order));
        });
        router.on("POST", "v1/pay/alipay/createorder", r -> {
            Map<String, Object> order = createOrder(store, r, "alipay");
            return Reply.ok("下单成功").with("orderid", Store.text(order.get("id"))).with("alipay", alipayOrder(store, order));
        });
        router.on("GET", "wallet/info/{userid}", r -> walletInfo(store, r));
        router.on("PUT", "wallet/passwd/{userid}", r -> walletPassword(store, r));
        router.on("GET", "v1/pay/billlist", r -> records(store, r));
        router.on("GET", "v1/pay/detail", r -> recordDetail(store, r));
    }

    @Override
    public void seed(Store store) {
        Map<String, Object> wx = new LinkedHashMap<>();
        wx.put("appid", "wx5a1f00c0ffee0001");
        wx.put("partnerid", "1900000109");
        wx.put("key", "8934e7d15453e97507ef794cf7b0519d");
        store.put("config", "wxpay", wx);
        Map<String, Object> ali = new LinkedHashMap<>();
        ali.put("app_id", "2021000000000001");
        store.put("config", "alipay", ali);

        bill(store, "11", "r-1-101", "201901", 1, 243.80);
        bill(store, "12", "r-1-101", "201902", 1, 251.30);
        bill(store, "13", "r-1-101", "201903", 1, 243.80);
        bill(store, "14", "r-1-101", "201904", 0, 0);
        bill(store, "15", "r-1-101", "201905", 0, 100);
        bill(store, "21", "r-2-202", "201905", 0, 0);

        long now = System.currentTimeMillis();
        paid(store, "20190318093000001", "1", 3, now - 30 * 60000L, "243.80", "201903", "", "", "", 0, "");
        paid(store, "20190420101500002", "1", 1, now - 60 * 60000L, "8.00", "", "碧水湾停车场", "粤A12345", "1小时20分钟", 0, "");
        paid(store, "20190501080000003", "1", 2, now - 90 * 60000L, "300.00", "", "阳光花园地下停车场", "粤A12345", "", 1, "2019-06-01");
        paid(store, "20190215120000004", "1", 3, ParkingEndpoints.parse(ParkingEndpoints.TIME, "2019-02-15 12:00:00"), "243.80", "201901", "", "", "", 0, "");

        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("balance", "0.00");
        wallet.put("passwd", "");
        store.put("wallets", "1", wallet);
    }

    private static void bill(Store store, String id, String room, String monthly, int status, double alreadyPay) {
        List<Map<String, Object>> detail = new ArrayList<>();
        detail.add(item("物业管理费", 120.00, 0));
        detail.add(item("水费", 35.50, 0));
        detail.add(item("电费", monthly.endsWith("2") ? 95.80 : 88.30, 0));
        if (status == 0 && "201904".equals(monthly)) {
            detail.add(item("公摊电费", 12.00, 1.20));
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("roomuuid", room);
        b.put("monthly", monthly);
        b.put("status", status);
        b.put("alreadyPay", status == 1 ? payable(detail) : alreadyPay);
        b.put("detail", detail);
        store.put("bills", id, b);
    }

    private static Map<String, Object> item(String name, double cost, double fine) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("itemName", name);
        i.put("cost", cost);
        i.put("fine", fine);
        return i;
    }

    private static void paid(Store store, String id, String userid, int type, long payTime, String amount, String months,
                             String parkingname, String carno, String duration, int cardMonths, String indate) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("userid", userid);
        o.put("type", type);
        o.put("status", "paid");
        o.put("channel", "counter");
        o.put("amount", amount);
        o.put("dues", amount);
        o.put("payTime", ParkingEndpoints.format(ParkingEndpoints.TIME, payTime));
        o.put("billmonths", months);
        o.put("parkingname", parkingname);
        o.put("carno", carno);
        o.put("duration", duration);
        o.put("months", cardMonths);
        o.put("newindate", indate);
        store.put("payorders", id, o);
    }

    /** A new order number: date and time, then a running number. */
    static synchronized String newOrderId(Store store) {
        String stamp = ParkingEndpoints.format("yyyyMMddHHmmss", System.currentTimeMillis());
        int n = store.list("payorders").size() + 1;
        String id;
        do {
            id = stamp + String.format("%03d", n++);
        } while (store.get("payorders", id) != null);
        return id;
    }

    // ---------------------------------------------------------------- bills

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> details(Map<String, Object> bill) {
        Object d = bill.get("detail");
        return d instanceof List ? (List<Map<String, Object>>) d : new ArrayList<>();
    }

    static double payable(List<Map<String, Object>> detail) {
        double sum = 0;
        for (Map<String, Object> i : detail) {
            sum += ParkingEndpoints.number(i.get("cost")) + ParkingEndpoints.number(i.get("fine"));
        }
        return Math.round(sum * 100) / 100.0;
    }

    /** What is still owed on a bill. */
    static double owed(Map<String, Object> bill) {
        return Math.round((payable(details(bill)) - ParkingEndpoints.number(bill.get("alreadyPay"))) * 100) / 100.0;
    }

    static List<String> roomsOf(Store store, String userid) {
        LinkedHashSet<String> rooms = new LinkedHashSet<>();
        for (Map<String, Object> res : HomeEndpoints.residencies(store, userid)) {
            rooms.add(Store.text(res.get("roomuuid")));
        }
        return new ArrayList<>(rooms);
    }

    /** option 0: the unpaid months of each room; 1: every month, newest first. */
    private Object bills(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        boolean history = "1".equals(r.str("option"));
        List<Map<String, Object>> houses = new ArrayList<>();
        for (String roomuuid : roomsOf(store, Store.text(user.get("id")))) {
            List<Map<String, Object>> bills = store.find("bills", "roomuuid", roomuuid);
            bills.sort((a, b) -> history ? Store.text(b.get("monthly")).compareTo(Store.text(a.get("monthly")))
                    : Store.text(a.get("monthly")).compareTo(Store.text(b.get("monthly"))));
            List<Map<String, Object>> months = new ArrayList<>();
            for (Map<String, Object> bill : bills) {
                int status = Store.integer(bill.get("status"));
                if (!history && status != 0) {
                    continue;
                }
                List<Map<String, Object>> detail = new ArrayList<>();
                for (Map<String, Object> i : details(bill)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("itemName", Store.text(i.get("itemName")));
                    item.put("cost", ParkingEndpoints.number(i.get("cost")));
                    item.put("fine", ParkingEndpoints.number(i.get("fine")));
                    item.put("status", status);
                    detail.add(item);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", Store.integer(bill.get("id")));
                m.put("monthly", Store.text(bill.get("monthly")));
                m.put("payable", ParkingEndpoints.money(payable(details(bill))));
                m.put("alreadyPay", ParkingEndpoints.number(bill.get("alreadyPay")));
                m.put("status", status);
                m.put("detail", detail);
                months.add(m);
            }
            Map<String, Object> room = store.get("rooms", roomuuid);
            if (!months.isEmpty() && room != null) {
                Map<String, Object> house = new LinkedHashMap<>();
                house.put("roomName", Store.text(room.get("roomname")));
                house.put("monthList", months);
                houses.add(house);
            }
        }
        return Reply.ok().with("billhouse", houses);
    }

    // ---------------------------------------------------------------- orders

    /** Makes (or, for a parking fee, takes up) the order the request describes. */
    static Map<String, Object> createOrder(Store store, Request r, String channel) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        String paytype = r.require("paytype");
        Map<String, Object> order;
        String orderid;
        switch (paytype) {
            case "1": {
                orderid = r.require("orderid");
                order = store.get("payorders", orderid);
                if (order == null || Store.integer(order.get("type")) != 1 || !"unpaid".equals(Store.text(order.get("status")))) {
                    throw new ApiError(3001, "订单不存在或已支付");
                }
                ParkingEndpoints.rememberTempCar(store, userid, Store.text(order.get("carno")));
                break;
            }
            case "2": {
                Map<String, Object> data;
                try {
                    data = new Gson().fromJson(r.require("monthlydata"), new TypeToken<Map<String, Object>>() { }.getType());
                } catch (JsonSyntaxException e) {
                    throw new ApiError(1005, "monthlydata 格式错误");
                }
                if (data == null || !data.containsKey("carno") || !data.containsKey("parkid")) {
                    throw new ApiError(1005, "缺少月卡信息");
                }
                order = ParkingEndpoints.monthlyOrder(store, userid, data);
                orderid = newOrderId(store);
                break;
            }
            case "3":
                order = billOrder(store, userid, r);
                orderid = newOrderId(store);
                break;
            case "wallet": {
                double cost = ParkingEndpoints.number(r.require("cost"));
                if (!(cost > 0) || cost > MAX_TOP_UP) {
                    throw new ApiError(1005, "充值金额须大于0且不超过500元");
                }
                order = new LinkedHashMap<>();
                order.put("type", 4);
                order.put("dues", ParkingEndpoints.money(cost));
                order.put("amount", ParkingEndpoints.money(cost));
                orderid = newOrderId(store);
                break;
            }
            default:
                throw new ApiError(1005, "不支持的支付类型 " + paytype);
        }
        order.put("userid", userid);
        order.put("status", "unpaid");
        order.put("channel", channel);
        order.put("platform", r.str("platform"));
        order.putIfAbsent("created", ParkingEndpoints.format(ParkingEndpoints.TIME, System.currentTimeMillis()));
        order.remove("id");
        return store.put("payorders", orderid, order);
    }

    /** An order for the user's unpaid bills named in monthlyid ("12,11"), at what is still owed. */
    private static Map<String, Object> billOrder(Store store, String userid, Request r) {
        List<String> rooms = roomsOf(store, userid);
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (String id : r.require("monthlyid").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        double amount = 0;
        List<String> months = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> bill = store.get("bills", id);
            if (bill == null || !rooms.contains(Store.text(bill.get("roomuuid")))) {
                throw new ApiError(3002, "账单不存在");
            }
            if (Store.integer(bill.get("status")) != 0) {
                throw new ApiError(3003, "账单已缴清");
            }
            amount += owed(bill);
            months.add(Store.text(bill.get("monthly")));
        }
        if (ids.isEmpty()) {
            throw new ApiError(1005, "缺少参数 monthlyid");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("type", 3);
        order.put("bills", String.join(",", ids));
        order.put("billmonths", String.join(",", months));
        order.put("orderbody", r.str("orderbody"));
        // What the app said it would pay; the order is for what is owed.
        order.put("client_cost", r.str("cost"));
        order.put("dues", ParkingEndpoints.money(amount));
        order.put("amount", ParkingEndpoints.money(amount));
        return order;
    }

    static String md5Upper(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of WeChat's app PayReq for the order, signed with the merchant key (MD5). */
    static Map<String, Object> weChatPayReq(Store store, Map<String, Object> order) {
        Map<String, Object> cfg = store.get("config", "wxpay");
        if (cfg == null) {
            throw new ApiError(3004, "未配置微信支付");
        }
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", Store.text(cfg.get("appid")));
        p.put("partnerid", Store.text(cfg.get("partnerid")));
        // The prepayid is built here from the order id and six random digits, whereas in WeChat
        // Pay the app receives a prepayid issued by WeChat's unified-order API.
        p.put("prepayid", "wx" + Store.text(order.get("id")) + String.format("%06d", RANDOM.nextInt(1000000)));
        p.put("package", "Sign=WXPay");
        p.put("noncestr", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(Store.text(cfg.get("key")));
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.put("sign", md5Upper(sb.toString()));
        return out;
    }

    /** Alipay's app order string for the order (alipay.trade.app.pay), signed RSA2. */
    static String alipayOrder(Store store, Map<String, Object> order) {
        Map<String, Object> cfg = store.get("config", "alipay");
        if (cfg == null) {
            throw new ApiError(3004, "未配置支付宝");
        }
        Map<String, Object> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", Store.text(order.get("id")));
        biz.put("total_amount", Store.text(order.get("amount")));
        biz.put("subject", subject(order));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        TreeMap<String, String> p = new TreeMap<>();
        p.put("app_id", Store.text(cfg.get("app_id")));
        p.put("biz_content", new Gson().toJson(biz));
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", ParkingEndpoints.format(ParkingEndpoints.TIME, System.currentTimeMillis()));
        p.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                encoded.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(ALIPAY_KEY.getPrivate());
            s.update(plain.toString().getBytes(StandardCharsets.UTF_8));
            return encoded + "&sign=" + encode(Base64.getEncoder().encodeToString(s.sign()));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String subject(Map<String, Object> order) {
        switch (Store.integer(order.get("type"))) {
            case 1:
                return "停车缴费 " + Store.text(order.get("carno"));
            case 2:
                return "月卡充值 " + Store.text(order.get("carno"));
            case 3:
                return "物业缴费 " + Store.text(order.get("billmonths"));
            default:
                return "零钱充值";
        }
    }

    // ---------------------------------------------------------------- wallet

    private static Map<String, Object> wallet(Store store, String userid) {
        Map<String, Object> w = store.get("wallets", userid);
        if (w == null) {
            Map<String, Object> fresh = new LinkedHashMap<>();
            fresh.put("balance", "0.00");
            fresh.put("passwd", "");
            w = store.put("wallets", userid, fresh);
        }
        return w;
    }

    private Object walletInfo(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        Map<String, Object> w = wallet(store, Store.text(user.get("id")));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("wallet_balance", ParkingEndpoints.money(ParkingEndpoints.number(w.get("balance"))));
        info.put("wallet_passwd_status", Store.text(w.get("passwd")).isEmpty() ? 0 : 1);
        return Reply.ok().with("walletinfo", info);
    }

    /** Sets the 6-digit pay password once (changing it is another flow). */
    private Object walletPassword(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        String passwd = r.require("passwd");
        if (!passwd.matches("\\d{6}")) {
            throw new ApiError(1005, "支付密码须为6位数字");
        }
        Map<String, Object> w = wallet(store, userid);
        if (!Store.text(w.get("passwd")).isEmpty()) {
            throw new ApiError(3005, "支付密码已设置");
        }
        Map<String, Object> set = new LinkedHashMap<>();
        set.put("passwd", Users.hash(userid, passwd));
        store.update("wallets", userid, set);
        return Reply.ok("设置成功");
    }

    // ---------------------------------------------------------------- records

    private static String recordDuration(Map<String, Object> o) {
        switch (Store.integer(o.get("type"))) {
            case 1:
                return Store.text(o.get("duration"));
            case 2:
                return Store.integer(o.get("months")) + "个月";
            default:
                return Store.text(o.get("billmonths"));
        }
    }

    /** The user's paid bills, parking and card payments of one month (yyyyMM), newest first. */
    private Object records(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String month = r.require("month");
        if (!month.matches("\\d{6}")) {
            throw new ApiError(1005, "月份格式应为yyyyMM");
        }
        String prefix = month.substring(0, 4) + "-" + month.substring(4);
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> o : store.find("payorders", "userid", Store.text(user.get("id")))) {
            int type = Store.integer(o.get("type"));
            if ("paid".equals(Store.text(o.get("status"))) && type >= 1 && type <= 3
                    && Store.text(o.get("payTime")).startsWith(prefix)) {
                paid.add(o);
            }
        }
        paid.sort((a, b) -> Store.text(b.get("payTime")).compareTo(Store.text(a.get("payTime"))));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : HomeEndpoints.page(paid, r)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tradeId", Store.text(o.get("id")));
            item.put("tradeType", Store.integer(o.get("type")));
            item.put("duration", recordDuration(o));
            item.put("payTime", Store.text(o.get("payTime")));
            item.put("paidin", Store.text(o.get("amount")));
            list.add(item);
        }
        return Reply.ok().with("billlist", list);
    }

    private Object recordDetail(Store store, Request r) {
        Map<String, Object> o = store.get("payorders", r.require("tradeId"));
        if (o == null || !"paid".equals(Store.text(o.get("status")))
                || !Store.text(o.get("type")).equals(r.require("tradeType"))) {
            throw new ApiError(3006, "交易记录不存在");
        }
        double dues = ParkingEndpoints.number(o.get("dues"));
        double paidin = ParkingEndpoints.number(o.get("amount"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("tradeId", Store.text(o.get("id")));
        d.put("tradeType", Store.text(o.get("type")));
        d.put("parkingName", Store.text(o.get("parkingname")));
        d.put("duration", Store.text(o.get("duration")));
        d.put("months", Store.integer(o.get("type")) == 2 ? Store.text(o.get("months")) : "");
        d.put("indate", Store.text(o.get("newindate")));
        d.put("payTime", Store.text(o.get("payTime")));
        d.put("dues", ParkingEndpoints.money(dues));
        d.put("carno", Store.text(o.get("carno")));
        d.put("discounts", ParkingEndpoints.money(Math.max(0, dues - paidin)));
        d.put("paidin", ParkingEndpoints.money(paidin));
        return Reply.ok().with("PayDetail", d);
    }
}
