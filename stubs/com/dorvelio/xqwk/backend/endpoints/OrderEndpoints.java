/*
 * Part of the backend stand-in (see BackendServer): placing a shop order. The app posts the order
 * to v1/addcertified, the path that adding an authorised person also uses. The two are told apart
 * by what they send: an order is a JSON body holding "shoppingcartlist"; adding a person sends
 * query parameters (userid, roomuuid, name, mobile, typeid, endtime) and no JSON body. This class
 * registers its route for orders only; every other request goes to the route another part
 * registers for the same path.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OrderEndpoints implements Endpoints {

    static final String PATH = "v1/addcertified";

    @Override
    public void register(Router router, Store store) {
        router.on("POST", PATH, OrderEndpoints::isOrder, r -> order(store, r));
    }

    static boolean isOrder(Request r) {
        return r.json != null && r.json.containsKey("shoppingcartlist");
    }

    private static String text(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : Store.text(v).trim();
    }

    private static String required(Map<String, Object> m, String key) {
        String v = text(m, key);
        if (v.isEmpty()) {
            throw new ApiError(1005, "缺少参数 " + key);
        }
        return v;
    }

    /** Minutes of the day of "HH:mm". */
    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + (p.length > 1 ? Integer.parseInt(p[1].trim()) : 0);
    }

    /**
     * One child order per shop entry: its cart rows (goods_ids are cart ids) must be the user's and of
     * one shop; a pick-up (delivery_type 0) needs a time in the shop's service hours, a delivery
     * (1) a shop that delivers; the stock must cover them. The rows leave the cart and the stock goes down; the order waits for payment.
     */
    @SuppressWarnings("unchecked")
    private Object order(Store store, Request r) {
        Map<String, Object> body = r.json;
        String userid = Store.text(Users.byId(store, required(body, "userid")).get("id"));
        String contact = required(body, "contact");
        String number = required(body, "contact_number");
        String address = required(body, "address");
        if (!(body.get("shoppingcartlist") instanceof List) || ((List<?>) body.get("shoppingcartlist")).isEmpty()) {
            throw new ApiError(1005, "缺少参数 shoppingcartlist");
        }
        Set<String> seen = new LinkedHashSet<>();
        List<Map<String, Object>> children = new ArrayList<>();
        Map<String, Integer> stockLeft = new LinkedHashMap<>();
        int total = 0;
        String now = CommunityEndpoints.now();
        for (Object o : (List<Object>) body.get("shoppingcartlist")) {
            Map<String, Object> entry = (Map<String, Object>) o;
            int deliveryType = Store.integer(entry.get("delivery_type"));
            String time = text(entry, "delivery_time");
            List<Object> ids = entry.get("goods_ids") instanceof List ? (List<Object>) entry.get("goods_ids") : new ArrayList<>();
            if (ids.isEmpty()) {
                throw new ApiError(1005, "缺少参数 goods_ids");
            }
            String shopId = null;
            List<Map<String, Object>> details = new ArrayList<>();
            int sum = 0;
            for (Object idv : ids) {
                String id = Store.text(idv);
                if (!seen.add(id)) {
                    throw new ApiError(1005, "商品重复");
                }
                Map<String, Object> row = ShopEndpoints.cartRow(store, id, userid);
                Map<String, Object> g = ShopEndpoints.goodsOf(store, row);
                String gShop = Store.text(g.get("shop_id"));
                if (shopId != null && !shopId.equals(gShop)) {
                    throw new ApiError(1005, "商品不属于同一店铺");
                }
                shopId = gShop;
                int count = Store.integer(row.get("goods_count"));
                String gid = Store.text(g.get("id"));
                int left = stockLeft.getOrDefault(gid, Store.integer(g.get("goods_sum"))) - count;
                if (Store.integer(g.get("status_publish")) != 1 || left < 0) {
                    throw new ApiError(1013, "库存不足：" + Store.text(g.get("title")));
                }
                stockLeft.put(gid, left);
                int price = Store.integer(g.get("cost_original"));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("goods_id", gid);
                d.put("title", Store.text(g.get("title")));
                d.put("goods_count", count);
                d.put("goods_price", price);
                d.put("cost_goods_sum", price * count);
                details.add(d);
                sum += price * count;
            }
            Map<String, Object> shop = store.get("shops", shopId);
            if (shop == null || Store.integer(shop.get("operating_status")) != 1) {
                throw new ApiError(1014, "店铺暂停营业");
            }
            if (deliveryType == 1 && Store.integer(shop.get("delivery_type")) != 1) {
                throw new ApiError(1015, Store.text(shop.get("shop_name")) + "不支持送货上门，请选择上门取货时间");
            }
            if (deliveryType == 0) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                f.setLenient(false);
                try {
                    f.parse(time);
                } catch (ParseException e) {
                    throw new ApiError(1005, "请选择上门取货时间");
                }
                int at = minutes(time.substring(11, 16));
                if (at < minutes(Store.text(shop.get("service_time_begin"))) || at > minutes(Store.text(shop.get("service_time_end")))) {
                    throw new ApiError(1015, "取货时间不在店铺服务时间内");
                }
            }
            Map<String, Object> child = new LinkedHashMap<>();
            child.put("shopid", Store.integer(shopId));
            child.put("shop_name", Store.text(shop.get("shop_name")));
            child.put("send_begintime", deliveryType == 0 ? time : "");
            child.put("send_endtime", "");
            child.put("delivery_type", deliveryType);
            child.put("contact", contact);
            child.put("contact_number", number);
            child.put("address", address);
            child.put("notes", text(entry, "notes"));
            child.put("comment", "");
            child.put("status_pay", 0);
            child.put("status_send", 0);
            child.put("cost_child_sum", sum);
            child.put("create_time", now);
            child.put("goods_detail", details);
            child.put("count_goods", details.size());
            children.add(child);
            total += sum;
        }
        for (Map.Entry<String, Integer> e : stockLeft.entrySet()) {
            store.update("goods", e.getKey(), Collections.<String, Object>singletonMap("goods_sum", e.getValue()));
        }
        for (String id : seen) {
            store.remove("carts", id);
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", userid);
        rec.put("status_pay", 0);
        rec.put("cost_sum", total);
        rec.put("create_time", now);
        rec.put("children", children);
        String orderid = store.insert("shoporders", rec);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).put("orderid_child", orderid + "-" + (i + 1));
        }
        store.update("shoporders", orderid, Collections.<String, Object>singletonMap("children", children));
        return Reply.ok("生成订单成功").with("orderid", orderid);
    }
}
