// Stands in for the app's backend server: the coupon mall's paths (cl01yhq_kusqs/...): categories,
// the hot page's banners, hot search words, search suggestions, the coupon list (by category or
// keyword, ordered by popularity or by the price after the coupon, page by page) and coupon clicks.
// Data: data/discount/categories.json, banners.json, hot_words.json, coupons.json; kept list:
// discount_clicks (a click raises a coupon's popularity).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DiscountRoutes {

    static void register() {
        Backend.route("/cl01yhq_kusqs/category/index", req -> Json.ok(data("categories.json")));
        Backend.route("/cl01yhq_kusqs/banners/index", DiscountRoutes::banners);
        Backend.route("/cl01yhq_kusqs/search/hot", req -> Json.ok(data("hot_words.json")));
        Backend.route("/cl01yhq_kusqs/search/index", DiscountRoutes::suggest);
        Backend.route("/cl01yhq_kusqs/coupons/index", DiscountRoutes::coupons);
        Backend.route("/cl01yhq_kusqs/coupons/click", DiscountRoutes::click);
    }

    static JsonArray data(String file) {
        JsonElement e = Backend.store.data("discount/" + file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static Object banners(Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("banners.json")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("img", Store.link(req.baseUrl, b.get("img").getAsString()));
            out.add(b);
        }
        return Json.ok(out);
    }

    static boolean matches(JsonObject c, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return k.isEmpty() || c.get("goods_name").getAsString().toLowerCase(Locale.ROOT).contains(k)
                || c.get("store_name").getAsString().toLowerCase(Locale.ROOT).contains(k);
    }

    /** Up to 10 goods names that contain the keyword. */
    static Object suggest(Req req) {
        String keyword = req.str("keyword").trim();
        JsonArray out = new JsonArray();
        if (keyword.isEmpty()) return Json.ok(out);
        for (JsonElement e : data("coupons.json")) {
            String name = e.getAsJsonObject().get("goods_name").getAsString();
            if (name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)) && out.size() < 10) out.add(name);
        }
        return Json.ok(out);
    }

    static BigDecimal finalPrice(JsonObject c) {
        return new BigDecimal(c.get("price").getAsString()).subtract(new BigDecimal(c.get("coupon_price").getAsString()));
    }

    /** Sales in the data plus the clicks kept since. */
    static int popularity(JsonObject c) {
        int n = c.has("sales") ? c.get("sales").getAsInt() : 0;
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("discount_clicks")) {
                if (e.getAsJsonObject().get("sku_id").getAsInt() == c.get("sku_id").getAsInt()) n++;
            }
        }
        return n;
    }

    /**
     * The coupons of category_id (0 or none: all) whose goods or shop name has the keyword;
     * order_type 1 most popular first, 2 cheapest after the coupon first, 3 dearest first; pages of
     * page_size from page 1, with total, per_page, current_page and last_page.
     */
    static Object coupons(Req req) {
        int category = req.integer("category_id", 0);
        String keyword = req.str("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data("coupons.json")) {
            JsonObject c = e.getAsJsonObject();
            if ((category == 0 || c.get("category_id").getAsInt() == category) && matches(c, keyword)) found.add(c);
        }
        int order = req.integer("order_type", 1);
        if (order == 2) {
            found.sort(Comparator.comparing(DiscountRoutes::finalPrice));
        } else if (order == 3) {
            found.sort(Comparator.comparing(DiscountRoutes::finalPrice).reversed());
        } else {
            found.sort(Comparator.comparingInt(DiscountRoutes::popularity).reversed());
        }
        JsonArray all = new JsonArray();
        for (JsonObject c : found) {
            JsonObject v = Json.without(c, "sales");
            v.addProperty("min_price", finalPrice(c).toPlainString());
            v.addProperty("img", Store.link(req.baseUrl, c.get("img").getAsString()));
            v.addProperty("url", Store.link(req.baseUrl, c.get("url").getAsString()));
            all.add(v);
        }
        int size = Math.max(1, req.integer("page_size", 10));
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.addProperty("per_page", size);
        page.addProperty("current_page", Math.max(1, req.integer("page", 1)));
        page.addProperty("last_page", Math.max(1, (all.size() + size - 1) / size));
        page.add("data", Json.page(all, req, "page", "page_size", 10));
        return Json.ok(page);
    }

    static Object click(Req req) {
        int sku = req.integer("sku_id", 0);
        for (JsonElement e : data("coupons.json")) {
            if (e.getAsJsonObject().get("sku_id").getAsInt() == sku) {
                JsonObject click = new JsonObject();
                click.addProperty("sku_id", sku);
                click.addProperty("time", Store.now());
                Backend.store.add("discount_clicks", click);
                return Json.ok(null);
            }
        }
        return Json.fail(500, "商品不存在");
    }
}
