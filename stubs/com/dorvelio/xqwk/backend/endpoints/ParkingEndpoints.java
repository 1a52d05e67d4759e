/*
 * Part of the backend stand-in (see BackendServer): parking. Car parks, the cars now parked in them
 * (what the gate cameras report) and monthly cards are operator data (seed). A user registers a car
 * with its papers (it waits for the operator's review, status 0; 1 = verified), may hold at most
 * three; a parking fee is worked out from the entry time and the car park's tariff and kept as an
 * unpaid parking order; plates the user paid for that are not their own become their temporary
 * plates (at most three). Nearby car parks are found by distance from the sent position.
 *
 * Tables: carparks {id = parkid, parkingname, lat, lng, remain, hourly, free_minutes, monthly_fee},
 * parked {id, carno, parkid, intime}, cars {id = carid, userid, carno, status, papers, time},
 * tempcars {id, userid, carno, time}, monthcards {id, carno, parkid, indate (yyyy-MM-dd)}.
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
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ParkingEndpoints implements Endpoints {

    static final int MAX_CARS = 3;
    static final int MAX_TEMP_CARS = 3;
    /** Car parks farther than this from the user are not "nearby". */
    static final double NEARBY_KM = 5.0;
    /** The month counts a monthly card can be renewed for. */
    static final List<Integer> CARD_MONTHS = Arrays.asList(1, 3, 6, 12);
    /** A mainland plate: province, letter, then 5 (or 6 for new energy) letters/digits. */
    static final String PLATE = "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警港澳]";

    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    static final String DAY = "yyyy-MM-dd";

    @Override
    public void register(Router router, Store store) {
        router.on("POST", "v1/parking/payforparking", r -> myParking(store, r));
        router.on("POST", "v1/parking/getfee", r -> fee(store, r));
        router.on("DELETE", "v1/parking/delcar/{carid}", r -> deleteCar(store, r));
        router.on("POST", "v1/parking/addcar", r -> addCar(store, r));
        router.on("GET", "v1/parking/carlist/{userid}", r -> carList(store, r));
        router.on("POST", "v1/parking/nearbyparking", r -> nearby(store, r));
        router.on("GET", "v1/pay/monthlypay/{userid}", r -> monthlyCards(store, r));
    }

    @Override
    public void seed(Store store) {
        store.put("carparks", "3896", carpark("阳光花园地下停车场", 23.0215, 113.1214, 35, 5, 15, "300.00"));
        store.put("carparks", "3897", carpark("碧水湾停车场", 23.0301, 113.1302, 12, 4, 30, "260.00"));
        store.put("carparks", "3898", carpark("佛山西站停车场", 23.0903, 113.0280, 210, 6, 15, "350.00"));
        long now = System.currentTimeMillis();
        store.insert("parked", parked("粤A12345", "3896", now - (2 * 60 + 35) * 60000L));
        store.insert("parked", parked("粤B66666", "3897", now - 50 * 60000L));
        store.insert("parked", parked("粤C00001", "3896", now - 10 * 60000L));
        Map<String, Object> car = new LinkedHashMap<>();
        car.put("userid", "1");
        car.put("carno", "粤A12345");
        car.put("status", 1);
        car.put("papers", "");
        car.put("time", format(TIME, now - 90L * 86400000L));
        store.put("cars", "1", car);
        store.insert("monthcards", monthcard("粤A12345", "3896", addDays(now, 20)));
        store.insert("monthcards", monthcard("粤A12345", "3897", addDays(now, -5)));
    }

    private static Map<String, Object> carpark(String name, double lat, double lng, int remain, int hourly, int freeMinutes, String monthlyFee) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("parkingname", name);
        p.put("lat", lat);
        p.put("lng", lng);
        p.put("remain", remain);
        p.put("hourly", hourly);
        p.put("free_minutes", freeMinutes);
        p.put("monthly_fee", monthlyFee);
        return p;
    }

    private static Map<String, Object> parked(String carno, String parkid, long intime) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("carno", carno);
        p.put("parkid", parkid);
        p.put("intime", format(TIME, intime));
        return p;
    }

    private static Map<String, Object> monthcard(String carno, String parkid, String indate) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("carno", carno);
        c.put("parkid", parkid);
        c.put("indate", indate);
        return c;
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    static long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new ApiError(1005, "日期格式错误: " + text);
        }
    }

    private static String addDays(long time, int days) {
        return format(DAY, time + days * 86400000L);
    }

    /** The date [months] months after [indate] (yyyy-MM-dd). */
    static String addMonths(String indate, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parse(DAY, indate));
        c.add(Calendar.MONTH, months);
        return format(DAY, c.getTimeInMillis());
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double number(Object v) {
        try {
            return Double.parseDouble(Store.text(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- fees

    /** "2小时35分钟" */
    static String duration(long minutes) {
        long h = minutes / 60;
        long m = minutes % 60;
        return h > 0 ? h + "小时" + m + "分钟" : m + "分钟";
    }

    /**
     * The fee for a stay of [minutes]: free within the car park's free minutes, else every started
     * hour at the hourly rate.
     */
    static double fee(Map<String, Object> carpark, long minutes) {
        if (minutes <= Store.integer(carpark.get("free_minutes"))) {
            return 0;
        }
        long hours = (minutes + 59) / 60;
        return hours * number(carpark.get("hourly"));
    }

    /**
     * The unpaid parking order for a car now parked (made or brought up to date); the
     * parkingfee fields the app shows.
     */
    static Map<String, Object> parkingFee(Store store, Map<String, Object> stay) {
        Map<String, Object> carpark = store.get("carparks", Store.text(stay.get("parkid")));
        if (carpark == null) {
            throw new ApiError(2001, "车场不存在");
        }
        long minutes = Math.max(0, (System.currentTimeMillis() - parse(TIME, Store.text(stay.get("intime")))) / 60000L);
        double cost = fee(carpark, minutes);
        Map<String, Object> out = new LinkedHashMap<>();
        String orderid = "";
        if (cost > 0) {
            Map<String, Object> order = null;
            for (Map<String, Object> o : store.find("payorders", "stay", Store.text(stay.get("id")))) {
                if ("unpaid".equals(Store.text(o.get("status")))) {
                    order = o;
                }
            }
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("type", 1);
            fields.put("stay", Store.text(stay.get("id")));
            fields.put("carno", Store.text(stay.get("carno")));
            fields.put("parkid", Store.text(stay.get("parkid")));
            fields.put("parkingname", Store.text(carpark.get("parkingname")));
            fields.put("intime", Store.text(stay.get("intime")));
            fields.put("duration", duration(minutes));
            fields.put("dues", money(cost));
            fields.put("amount", money(cost));
            fields.put("status", "unpaid");
            if (order == null) {
                orderid = PaymentEndpoints.newOrderId(store);
                fields.put("created", format(TIME, System.currentTimeMillis()));
                store.put("payorders", orderid, fields);
            } else {
                orderid = Store.text(order.get("id"));
                store.update("payorders", orderid, fields);
            }
        }
        out.put("orderid", orderid);
        out.put("carno", Store.text(stay.get("carno")));
        out.put("cost", cost > 0 ? money(cost) : "0");
        out.put("duration", duration(minutes));
        out.put("intime", Store.text(stay.get("intime")));
        out.put("parkingname", Store.text(carpark.get("parkingname")));
        return out;
    }

    static String plate(Request r) {
        String carno = r.str("carno").trim().toUpperCase(Locale.ROOT);
        if (carno.isEmpty()) {
            throw new ApiError(1005, "缺少参数 carno");
        }
        if (!carno.matches(PLATE)) {
            throw new ApiError(2003, "车牌号码格式不正确");
        }
        return carno;
    }

    private Object fee(Store store, Request r) {
        String carno = plate(r);
        Map<String, Object> stay = store.findOne("parked", "carno", carno);
        if (stay == null) {
            throw new ApiError(2004, "未查询到该车辆的停车记录");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("parkingfee", parkingFee(store, stay));
        return Reply.ok().with("data", data);
    }

    static List<Map<String, Object>> cars(Store store, String userid) {
        return store.find("cars", "userid", userid);
    }

    static boolean verified(Map<String, Object> car) {
        return Store.integer(car.get("status")) == 1;
    }

    /** Notes a plate the user paid parking for as one of their temporary plates (newest three). */
    static void rememberTempCar(Store store, String userid, String carno) {
        for (Map<String, Object> car : cars(store, userid)) {
            if (carno.equals(Store.text(car.get("carno")))) {
                return;
            }
        }
        List<Map<String, Object>> temps = store.find("tempcars", "userid", userid);
        for (Map<String, Object> t : temps) {
            if (carno.equals(Store.text(t.get("carno")))) {
                Map<String, Object> time = new LinkedHashMap<>();
                time.put("time", System.currentTimeMillis());
                store.update("tempcars", Store.text(t.get("id")), time);
                return;
            }
        }
        if (temps.size() >= MAX_TEMP_CARS) {
            Map<String, Object> oldest = temps.get(0);
            for (Map<String, Object> t : temps) {
                if (number(t.get("time")) < number(oldest.get("time"))) {
                    oldest = t;
                }
            }
            store.remove("tempcars", Store.text(oldest.get("id")));
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("userid", userid);
        t.put("carno", carno);
        t.put("time", System.currentTimeMillis());
        store.insert("tempcars", t);
    }

    private Object myParking(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        List<Map<String, Object>> certified = new ArrayList<>();
        for (Map<String, Object> car : cars(store, userid)) {
            if (!verified(car)) {
                continue;
            }
            Map<String, Object> stay = store.findOne("parked", "carno", Store.text(car.get("carno")));
            if (stay != null) {
                certified.add(parkingFee(store, stay));
            }
        }
        List<Map<String, Object>> temps = new ArrayList<>();
        for (Map<String, Object> t : store.find("tempcars", "userid", userid)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Store.text(t.get("id")));
            item.put("carno", Store.text(t.get("carno")));
            temps.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("certifiedlist", certified);
        data.put("status", certified.isEmpty() ? "0" : "1");
        data.put("templist", temps);
        return Reply.ok().with("data", data);
    }

    /** deltype 1: one of the user's registered cars; 2: a temporary plate. */
    private Object deleteCar(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        String deltype = r.require("deltype");
        String table;
        if ("1".equals(deltype)) {
            table = "cars";
        } else if ("2".equals(deltype)) {
            table = "tempcars";
        } else {
            throw new ApiError(1005, "deltype 只能是 1 或 2");
        }
        Map<String, Object> car = store.get(table, r.get("carid"));
        if (car == null || !userid.equals(Store.text(car.get("userid")))) {
            throw new ApiError(2002, "车辆不存在");
        }
        store.remove(table, Store.text(car.get("id")));
        return Reply.ok("删除成功");
    }

    private Object addCar(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        String userid = Store.text(user.get("id"));
        String carno = plate(r);
        Request.FilePart papers = null;
        for (Request.FilePart f : r.files) {
            if ("papersimages".equals(f.field) && f.bytes.length > 0) {
                papers = f;
            }
        }
        if (papers == null) {
            throw new ApiError(1005, "请上传行驶证照片");
        }
        List<Map<String, Object>> mine = cars(store, userid);
        for (Map<String, Object> car : mine) {
            if (carno.equals(Store.text(car.get("carno")))) {
                throw new ApiError(2005, "该车辆已提交认证");
            }
        }
        if (mine.size() >= MAX_CARS) {
            throw new ApiError(2006, "最多可认证" + MAX_CARS + "辆车");
        }
        for (Map<String, Object> car : store.find("cars", "carno", carno)) {
            if (verified(car)) {
                throw new ApiError(2007, "该车辆已被其他用户认证");
            }
        }
        Map<String, Object> car = new LinkedHashMap<>();
        car.put("userid", userid);
        car.put("carno", carno);
        car.put("status", 0);
        car.put("papers", store.saveFile(papers.filename, papers.bytes, papers.contentType));
        car.put("source", r.str("option"));
        car.put("time", format(TIME, System.currentTimeMillis()));
        store.insert("cars", car);
        // A plate that becomes the user's own is no longer a temporary one.
        for (Map<String, Object> t : store.find("tempcars", "userid", userid)) {
            if (carno.equals(Store.text(t.get("carno")))) {
                store.remove("tempcars", Store.text(t.get("id")));
            }
        }
        return Reply.ok("提交成功，等待审核");
    }

    private Object carList(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> car : cars(store, Store.text(user.get("id")))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("carid", Store.integer(car.get("id")));
            item.put("carno", Store.text(car.get("carno")));
            item.put("status", Store.integer(car.get("status")));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("carlist", list);
        return Reply.ok().with("datacode", list.isEmpty() ? 0 : 1).with("data", data);
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distanceText(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
    }

    /** With lat/lng: the car parks within NEARBY_KM, nearest first; with keywords: the car parks so named. */
    private Object nearby(Store store, Request r) {
        Reply reply = Reply.ok();
        String keywords = r.get("keywords");
        boolean located = !r.str("lat").isEmpty() || !r.str("lng").isEmpty();
        if (!located && keywords == null) {
            throw new ApiError(1005, "缺少参数 lat");
        }
        if (located) {
            double lat = Double.parseDouble(r.require("lat"));
            double lng = Double.parseDouble(r.require("lng"));
            List<Object[]> found = new ArrayList<>();
            for (Map<String, Object> p : store.list("carparks")) {
                double km = distanceKm(lat, lng, number(p.get("lat")), number(p.get("lng")));
                if (km <= NEARBY_KM) {
                    found.add(new Object[]{km, p});
                }
            }
            found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] f : found) {
                @SuppressWarnings("unchecked")
                Map<String, Object> p = (Map<String, Object>) f[1];
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("parkingname", Store.text(p.get("parkingname")));
                item.put("remaincarnum", Store.text(p.get("remain")));
                item.put("distance", distanceText((Double) f[0]));
                list.add(item);
            }
            reply.with("parkinglist", list);
        }
        if (keywords != null) {
            List<Map<String, Object>> names = new ArrayList<>();
            String k = keywords.trim();
            if (!k.isEmpty()) {
                for (Map<String, Object> p : store.list("carparks")) {
                    if (Store.text(p.get("parkingname")).contains(k)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("parkingname", Store.text(p.get("parkingname")));
                        item.put("lat", Store.text(p.get("lat")));
                        item.put("lng", Store.text(p.get("lng")));
                        names.add(item);
                    }
                }
            }
            reply.with("parkingnamelist", names);
        }
        return reply;
    }

    /** Each of the user's cars with the monthly cards of a verified one. */
    private Object monthlyCards(Store store, Request r) {
        Map<String, Object> user = Users.byId(store, r.get("userid"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> car : cars(store, Store.text(user.get("id")))) {
            String carno = Store.text(car.get("carno"));
            List<Map<String, Object>> infos = new ArrayList<>();
            if (verified(car)) {
                for (Map<String, Object> card : store.find("monthcards", "carno", carno)) {
                    Map<String, Object> carpark = store.get("carparks", Store.text(card.get("parkid")));
                    if (carpark == null) {
                        continue;
                    }
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("carno", carno);
                    info.put("parkid", Store.integer(card.get("parkid")));
                    info.put("parkingname", Store.text(carpark.get("parkingname")));
                    info.put("indate", Store.text(card.get("indate")));
                    info.put("months", CARD_MONTHS);
                    info.put("fees", Store.text(carpark.get("monthly_fee")));
                    infos.add(info);
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("carno", carno);
            item.put("status", Store.integer(car.get("status")));
            item.put("monthlyinfo", infos);
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("carlist", list);
        return Reply.ok().with("data", data);
    }

    /**
     * The order for renewing a monthly card, from the app's monthlydata; the amount and the new
     * expiry are the server's own.
     */
    static Map<String, Object> monthlyOrder(Store store, String userid, Map<String, Object> data) {
        String carno = Store.text(data.get("carno"));
        String parkid = Store.text(data.get("parkid"));
        boolean own = false;
        for (Map<String, Object> car : cars(store, userid)) {
            if (carno.equals(Store.text(car.get("carno"))) && verified(car)) {
                own = true;
            }
        }
        if (!own) {
            throw new ApiError(2008, "该车辆未认证");
        }
        Map<String, Object> card = null;
        for (Map<String, Object> c : store.find("monthcards", "carno", carno)) {
            if (parkid.equals(Store.text(c.get("parkid")))) {
                card = c;
            }
        }
        Map<String, Object> carpark = store.get("carparks", parkid);
        if (card == null || carpark == null) {
            throw new ApiError(2009, "该车辆在此车场没有月卡");
        }
        int months = Store.integer(data.get("months"));
        if (!CARD_MONTHS.contains(months)) {
            throw new ApiError(1005, "充值月数不正确");
        }
        // A lapsed card starts again from today.
        String indate = Store.text(card.get("indate"));
        String today = format(DAY, System.currentTimeMillis());
        String from = indate.compareTo(today) < 0 ? today : indate;
        double cost = months * number(carpark.get("monthly_fee"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("type", 2);
        order.put("card", Store.text(card.get("id")));
        order.put("carno", carno);
        order.put("parkid", parkid);
        order.put("parkingname", Store.text(carpark.get("parkingname")));
        order.put("months", months);
        order.put("indate", indate);
        order.put("newindate", addMonths(from, months));
        order.put("dues", money(cost));
        order.put("amount", money(cost));
        return order;
    }
}
