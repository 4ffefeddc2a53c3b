// Stands in for the app's backend server: the news module's paths (fcinformation/...: channels,
// channel pages, news lists with paging, details, the plate access code, comments, stars, likes,
// counters, tags; fcmatrix/appmatrix/getSetting; fcpublic point and footprint), and the usage
// report, recommendation and weather paths that the news code sends to this server too.
// Data files: data/news/*.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class NewsRoutes {

    static void register() {
        Backend.route("/fcinformation/Plate/v2plateList", NewsRoutes::channels);
        Backend.route("/fcinformation/Api/getIndexList", NewsRoutes::indexList);
        Backend.route("/fcinformation/Information/informationListFront", NewsRoutes::newsList);
        Backend.route("/fcinformation/Information/informationInfoFront", NewsRoutes::details);
        Backend.route("/fcinformation/Api/checkAuthorizeCode", NewsRoutes::checkCode);
        Backend.route("/fcinformation/Comment/commentList", NewsRoutes::comments);
        Backend.route("/fcinformation/Comment/addComment", NewsRoutes::addComment);
        Backend.route("/fcinformation/infoclass/classListFront", req -> Json.ok(data("tags.json")));
        Backend.route("/fcmatrix/appmatrix/getSetting", req -> Json.ok(data("settings.json")));
        Backend.route("/fcmatrix/client/getPublishMenu", req -> Json.ok(JsonNull.INSTANCE));
        Backend.route("/fcmatrix/appmatrix/getIdentityMatrix", NewsRoutes::identityMatrix);
        for (String done : new String[]{"/fcinformation/Information/incNum", "/fcpublic/Memberpoint/addPoint",
                "/fcpublic/Memberfootprint/addfootprint", "/fcinformation/Informationstar/addStar",
                "/fcinformation/Informationstar/deleteStar", "/fcinformation/Informationlike/addLike",
                "/fcinformation/Informationlike/deleteLike", "/system/Login/Loginn"}) {
            Backend.route(done, NewsRoutes::keep);
        }
        Backend.route("/api/Recommend/recommendList", NewsRoutes::recommend);
        Backend.route("/saas/api/getweather", LbsRoutes::weather);
    }

    static JsonArray data(String file) {
        JsonElement e = Backend.store.data("news/" + file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The channels of news/channels.json; with plate_id, the sub-channels of that channel. */
    static Object channels(Req req) {
        JsonArray all = data("channels.json");
        int plateId = req.integer("plate_id", 0);
        if (plateId == 0) return Json.ok(all);
        JsonObject channel = byId(all, "plate_id", plateId);
        return Json.ok(channel != null && channel.has("children") ? channel.get("children") : new JsonArray());
    }

    /**
     * A channel's first page: its sections (news/plates.json under the channel's id), each with the
     * first "limit" items of its own plate from news/news.json.
     */
    static Object indexList(Req req) {
        JsonElement plates = Backend.store.data("news/plates.json");
        String id = String.valueOf(req.integer("plate_id", 0));
        JsonArray out = new JsonArray();
        if (plates != null && plates.isJsonObject() && plates.getAsJsonObject().has(id)) {
            for (JsonElement e : plates.getAsJsonObject().getAsJsonArray(id)) {
                JsonObject plate = e.getAsJsonObject().deepCopy();
                int limit = 10;
                try {
                    limit = Integer.parseInt(plate.getAsJsonObject("template_conf").get("limit").getAsString());
                } catch (RuntimeException ignored) {
                }
                JsonArray items = itemsOf(plate.get("plate_id").getAsInt(), 0, null, req);
                JsonArray first = new JsonArray();
                for (int i = 0; i < Math.min(limit, items.size()); i++) first.add(items.get(i));
                plate.add("information_list", first);
                out.add(plate);
            }
        }
        return Json.ok(out);
    }

    /** The items of a plate, a tag or a search, their pictures and pages as links on this server. */
    static JsonArray itemsOf(int plateId, long classId, String key, Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("news.json")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (plateId != 0 && item.get("plate_id").getAsInt() != plateId) continue;
            if (classId != 0 && (!item.has("class_id") || item.get("class_id").getAsLong() != classId)) continue;
            if (key != null && !key.isEmpty() && !item.get("information_title").getAsString().contains(key)) continue;
            out.add(linked(Json.without(item, "content"), req));
        }
        return out;
    }

    /** One page (index from 1, page_size) of a plate's, a tag's or a search's items. */
    static Object newsList(Req req) {
        JsonArray items = itemsOf(req.integer("plate_id", 0), req.integer("class_id", 0), req.str("key", null), req);
        return Json.ok(page(items, req, "index", "page_size"));
    }

    static JsonObject page(JsonArray all, Req req, String pageName, String sizeName) {
        int size = Math.max(1, req.integer(sizeName, 10));
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.addProperty("totalPage", (all.size() + size - 1) / size);
        page.add("list", Json.page(all, req, pageName, sizeName, 10));
        return page;
    }

    /** An item with its content and the other items of its plate as related ones. */
    static Object details(Req req) {
        JsonObject item = byId(data("news.json"), "information_id", req.integer("information_id", 0));
        if (item == null) return Json.fail(500, "资讯不存在");
        JsonObject details = linked(item.deepCopy(), req);
        JsonArray about = new JsonArray();
        for (JsonElement e : itemsOf(item.get("plate_id").getAsInt(), 0, null, req)) {
            if (e.getAsJsonObject().get("information_id").getAsInt() != item.get("information_id").getAsInt()) about.add(e);
        }
        details.add("about_list", about);
        int comments = 0;
        for (JsonElement c : Backend.store.list("news_comments")) {
            if (c.getAsJsonObject().get("information_id").getAsInt() == item.get("information_id").getAsInt()) comments++;
        }
        details.addProperty("comment_count", comments);
        return Json.ok(details);
    }

    /** A channel with an "authorize_code" lets in only that code (500 asks for it again). */
    static Object checkCode(Req req) {
        JsonObject channel = byId(data("channels.json"), "plate_id", req.integer("plate_id", 0));
        String code = channel == null || !channel.has("authorize_code") ? "" : channel.get("authorize_code").getAsString();
        if (code.isEmpty()) return Json.ok(JsonNull.INSTANCE);
        return code.equals(req.str("authorize_code")) ? Json.ok(JsonNull.INSTANCE) : Json.fail(500, "授权码错误");
    }

    static Object comments(Req req) {
        int id = req.integer("information_id", 0);
        JsonArray list = new JsonArray();
        for (JsonElement c : Backend.store.list("news_comments")) {
            if (c.getAsJsonObject().get("information_id").getAsInt() == id) list.add(c);
        }
        return Json.ok(page(list, req, "index", "page_size"));
    }

    static Object addComment(Req req) {
        JsonObject user = req.userOrNull();
        JsonObject comment = new JsonObject();
        comment.addProperty("information_id", req.integer("information_id", 0));
        comment.addProperty("member_id", req.integer("member_id", 0));
        comment.addProperty("pid", req.integer("pid", 0));
        comment.addProperty("comment_content", req.str("comment_content"));
        comment.addProperty("member_nickname", user == null ? "" : user.get("member_nickname").getAsString());
        comment.addProperty("create_time", Store.now());
        comment = Backend.store.add("news_comments", comment);
        comment.addProperty("comment_id", comment.get("id").getAsInt());
        Backend.store.save("news_comments");
        return Json.ok(comment.get("comment_id"));
    }

    /** Counters, stars, likes, points, footprints and usage reports: kept as sent. */
    static Object keep(Req req) {
        JsonObject sent = req.params.deepCopy();
        sent.addProperty("path", req.path);
        Backend.store.add("news_reports", sent);
        return Json.ok(JsonNull.INSTANCE);
    }

    /** Recommendations: one page (index) of all news items, as the recommendation service names them. */
    static Object recommend(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : itemsOf(0, 0, null, req)) {
            JsonObject item = e.getAsJsonObject();
            JsonObject info = new JsonObject();
            info.add("item_id", item.get("information_id"));
            info.addProperty("item_type", 1);
            info.add("title", item.get("information_title"));
            info.add("url", item.get("h5url"));
            info.add("cover_url", item.get("thumbnail"));
            info.add("resource", item.get("resource"));
            list.add(info);
        }
        JsonObject data = page(list, req, "index", "page_size");
        return Json.ok(data);
    }

    static JsonObject linked(JsonObject item, Req req) {
        for (String field : new String[]{"thumbnail", "h5url", "img_path"}) {
            if (item.has(field) && item.get(field).getAsString().startsWith("/")) {
                item.addProperty(field, Store.link(req.baseUrl, item.get(field).getAsString()));
            }
        }
        if (item.has("img_arr")) {
            for (JsonElement photo : item.getAsJsonArray("img_arr")) linked(photo.getAsJsonObject(), req);
        }
        return item;
    }

    /** The matrix account of the member: none here (matrix_id 0). */
    static Object identityMatrix(Req req) {
        JsonObject data = new JsonObject();
        data.addProperty("matrix_id", 0);
        return Json.ok(data);
    }

    static JsonObject byId(JsonArray all, String field, int id) {
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsInt() == id) return o;
        }
        return null;
    }
}
