/*
 * Part of the backend stand-in (see BackendServer): the shop behind the life tab. Shops and goods are
 * operator data (seeded here); a user's cart rows are added by the shop (the WeChat mini-program,
 * POST shop/shoppingcart) and shown, changed and ordered in the app. Tables: shops {id, shop_name,
 * operating_status (1 = open), delivery_type (1 = delivers to the door), service_time_begin, service_time_end}, goods {id,
 * shop_id, title, introduce, cost_original, cost_discounts, brand, images, goods_sum (stock),
 * invoice, status_publish (1 = on sale), detail, createtime, category}, carts {id (the cart id the
 * app calls goods_id), userid, goods (the goods id), goods_count}, shoporders {id, userid, status_pay,
 * cost_sum, create_time, children (one per shop)}. Placing an order is OrderEndpoints.
 */
package com.dorvelio.xqwk.backend.endpoints;

import com.dorvelio.xqwk.backend.ApiError;
import com.dorvelio.xqwk.backend.Endpoints;
import com.dorvelio.xqwk.backend.Reply;
import com.dorvelio.xqwk.backend.Request;
import com.dorvelio.xqwk.backend.Router;
import com.dorvelio.xqwk.backend.Store;
import com.dorvelio.xqwk.backend.Users;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the shop routes over a shared Store: seed fills the shops and goods tables, and register
 * binds each cart, goods-detail and order-list route to a handler. The cart handlers look up rows
 * in the carts table by userid. Before a new count is written, they check it against the goods'
 * status_publish flag and its goods_sum stock. Listing the cart groups rows by each goods'
 * shop_id, in the order the shops are first seen, and skips rows whose goods are gone. The order
 * list reverses the user's shoporders before paging them.
 */
public class ShopEndpoints implements Endpoints {

    @Override
    public void register(Router router, Store store) {
        router.on("GET", "shop/shoppingcart/{userid}", r -> cart(store, r));
        router.on("POST", "shop/shoppingcart", r -> addToCart(store, r));
        router.on("PUT", "shop/shoppingcart/{goods_id}", r -> changeCount(store, r));
        router.on("DELETE", "shop/shoppingcart/{goods_id}", r -> removeFromCart(store, r));
        router.on("DELETE", "shop/delshoppingcart/{userid}", r -> clearCart(store, r));
        router.on("GET", "shop/goodsdetail/{userid}", r -> goodsDetail(store, r));
        router.on("GET", "shop/buy/{userid}", r -> orders(store, r));
    }

    @Override
    public void seed(Store store) {
        store.put("shops", "1", shop("邻里便利店", 1, "07:00", "22:00"));
        store.put("shops", "2", shop("鲜果园", 0, "08:00", "20:00"));
        store.put("goods", "101", goods("1", "农夫山泉 550ml×12", "天然饮用水，整箱装", 18, 22, "农夫山泉", 50));
        store.put("goods", "102", goods("1", "金龙鱼大米 5kg", "东北长粒香米", 45, 52, "金龙鱼", 20));
        store.put("goods", "201", goods("2", "红富士苹果 2.5kg", "当季脆甜", 30, 36, "鲜果园", 15));
    }

    /** deliveryType 1: the shop also delivers to the door; 0: pick-up only. */
    private static Map<String, Object> shop(String name, int deliveryType, String begin, String end) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("shop_name", name);
        s.put("operating_status", 1);
        s.put("delivery_type", deliveryType);
        s.put("service_time_begin", begin);
        s.put("service_time_end", end);
        return s;
    }

    private static Map<String, Object> goods(String shop, String title, String introduce, int cost, int before,
                                             String brand, int stock) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("shop_id", shop);
        g.put("title", title);
        g.put("introduce", introduce);
        g.put("cost_original", cost);
        g.put("cost_discounts", before);
        g.put("brand", brand);
        g.put("images", new ArrayList<String>());
        g.put("goods_sum", stock);
        g.put("invoice", 0);
        g.put("status_publish", 1);
        g.put("auto_publish", 0);
        g.put("detail", introduce);
        g.put("createtime", "2019-05-01 09:00:00");
        return g;
    }

    static Map<String, Object> goodsOf(Store store, Map<String, Object> cartRow) {
        Map<String, Object> g = store.get("goods", Store.text(cartRow.get("goods")));
        if (g == null) {
            throw new ApiError(1006, "商品已下架");
        }
        return g;
    }

    /** The user's cart row, or an error if it is not there. */
    static Map<String, Object> cartRow(Store store, String cartId, String userid) {
        Map<String, Object> row = store.get("carts", cartId);
        if (row == null || (userid != null && !Store.text(row.get("userid")).equals(userid))) {
            throw new ApiError(1006, "购物车中没有该商品");
        }
        return row;
    }

    private Object cart(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        Map<String, Map<String, Object>> byShop = new LinkedHashMap<>();
        int count = 0;
        for (Map<String, Object> row : store.find("carts", "userid", userid)) {
            Map<String, Object> g = store.get("goods", Store.text(row.get("goods")));
            if (g == null) {
                continue;
            }
            String shopId = Store.text(g.get("shop_id"));
            Map<String, Object> group = byShop.get(shopId);
            if (group == null) {
                Map<String, Object> s = store.get("shops", shopId);
                group = new LinkedHashMap<>();
                group.put("shop_id", Store.integer(shopId));
                group.put("shop_name", s == null ? "" : Store.text(s.get("shop_name")));
                group.put("operating_status", s == null ? 0 : Store.integer(s.get("operating_status")));
                group.put("delivery_type", s == null ? 0 : Store.integer(s.get("delivery_type")));
                group.put("service_time_begin", s == null ? "" : Store.text(s.get("service_time_begin")));
                group.put("service_time_end", s == null ? "" : Store.text(s.get("service_time_end")));
                group.put("goods_info", new ArrayList<Map<String, Object>>());
                byShop.put(shopId, group);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("goods_id", Store.text(row.get("id")));
            item.put("goods_count", Store.text(row.get("goods_count")));
            item.put("title", Store.text(g.get("title")));
            item.put("introduce", Store.text(g.get("introduce")));
            item.put("cost_original", Store.integer(g.get("cost_original")));
            item.put("cost_discounts", Store.integer(g.get("cost_discounts")));
            item.put("brand", Store.text(g.get("brand")));
            item.put("images", g.get("images") instanceof List ? g.get("images") : new ArrayList<>());
            item.put("goods_sum", Store.text(g.get("goods_sum")));
            item.put("invoice", Store.integer(g.get("invoice")));
            item.put("status_publish", Store.integer(g.get("status_publish")));
            item.put("status_inventory", Store.integer(g.get("goods_sum")) > 0 ? 1 : 0);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) group.get("goods_info");
            list.add(item);
            count++;
        }
        return Reply.ok().with("count", count).with("shoppingcartlist", new ArrayList<>(byShop.values()));
    }

    private static int positive(String value, String name) {
        try {
            int n = Integer.parseInt(value.trim());
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(1005, "数量错误 " + name);
    }

    private static void checkStock(Map<String, Object> g, int count) {
        if (Store.integer(g.get("status_publish")) != 1) {
            throw new ApiError(1006, "商品已下架");
        }
        if (count > Store.integer(g.get("goods_sum"))) {
            throw new ApiError(1013, "库存不足");
        }
    }

    /** Adds goods to the user's cart (one row per goods; adding again raises its count). */
    private Object addToCart(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        Map<String, Object> g = store.get("goods", r.require("goods_id"));
        if (g == null) {
            throw new ApiError(1006, "商品不存在");
        }
        String goodsId = Store.text(g.get("id"));
        int add = r.get("goods_count") == null ? 1 : positive(r.str("goods_count"), "goods_count");
        List<Map<String, Object>> rows = store.find("carts", x -> Store.text(x.get("userid")).equals(userid)
                && Store.text(x.get("goods")).equals(goodsId));
        int count = add + (rows.isEmpty() ? 0 : Store.integer(rows.get(0).get("goods_count")));
        checkStock(g, count);
        if (rows.isEmpty()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userid", userid);
            row.put("goods", goodsId);
            row.put("goods_count", count);
            store.insert("carts", row);
        } else {
            store.update("carts", Store.text(rows.get(0).get("id")), Collections.<String, Object>singletonMap("goods_count", count));
        }
        return Reply.ok("已加入购物车");
    }

    /** option add / sub (by one, never below one) or edit (to goods_count). */
    private Object changeCount(Store store, Request r) {
        Map<String, Object> row = cartRow(store, r.get("goods_id"), null);
        int count = Store.integer(row.get("goods_count"));
        switch (r.str("option")) {
            case "add":
                count++;
                break;
            case "sub":
                if (count <= 1) {
                    throw new ApiError(1005, "数量不能少于1");
                }
                count--;
                break;
            case "edit":
                count = positive(r.str("goods_count"), "goods_count");
                break;
            default:
                throw new ApiError(1005, "缺少参数 option");
        }
        checkStock(goodsOf(store, row), count);
        store.update("carts", Store.text(row.get("id")), Collections.<String, Object>singletonMap("goods_count", count));
        return Reply.ok("修改成功");
    }

    private Object removeFromCart(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        store.remove("carts", Store.text(cartRow(store, r.get("goods_id"), userid).get("id")));
        return Reply.ok("删除成功");
    }

    private Object clearCart(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        for (Map<String, Object> row : store.find("carts", "userid", userid)) {
            store.remove("carts", Store.text(row.get("id")));
        }
        return Reply.ok("删除成功");
    }

    /** The path names the goods (the app's parameter is called userid). */
    private Object goodsDetail(Store store, Request r) {
        Map<String, Object> g = store.get("goods", r.get("userid"));
        if (g == null) {
            throw new ApiError(1006, "商品不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("goods_id", Store.text(g.get("id")));
        for (String k : Arrays.asList("title", "introduce", "brand", "detail", "createtime")) {
            info.put(k, Store.text(g.get(k)));
        }
        for (String k : Arrays.asList("cost_original", "cost_discounts", "goods_sum", "invoice", "auto_publish", "status_publish")) {
            info.put(k, Store.integer(g.get(k)));
        }
        info.put("images", g.get("images") instanceof List ? g.get("images") : new ArrayList<>());
        Map<String, Object> shop = store.get("shops", Store.text(g.get("shop_id")));
        String category = shop == null ? "" : Store.text(shop.get("shop_name"));
        info.put("category_first_id", pair("first_id", Store.text(g.get("shop_id")), "first_name", category));
        info.put("category_second_id", pair("second_id", "", "second_name", ""));
        info.put("category_three_id", pair("three_id", "", "three_name", ""));
        return Reply.ok().with("goodsinfo", info);
    }

    private static Map<String, Object> pair(String k1, String v1, String k2, String v2) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    private Object orders(Store store, Request r) {
        String userid = Store.text(Users.byId(store, r.get("userid")).get("id"));
        List<Map<String, Object>> all = store.find("shoporders", "userid", userid);
        java.util.Collections.reverse(all);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : HomeEndpoints.page(all, r)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("orderid", Store.text(o.get("id")));
            item.put("status_pay", Store.integer(o.get("status_pay")));
            item.put("cost_sum", Store.integer(o.get("cost_sum")));
            item.put("create_time", Store.text(o.get("create_time")));
            item.put("goods_order_info", o.get("children"));
            out.add(item);
        }
        return Reply.ok().with("count", all.size()).with("orderlist", out);
    }
}
