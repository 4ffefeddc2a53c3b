// Stands in for the app's backend server: the news module's paths (fcinformation/...: channels,
// channel pages, news lists with paging, details, the plate access code, comments, stars, likes,
// counters, tags, comment likes, hot comments, the city feed, themes; fcmatrix/appmatrix/getSetting;
// fcpublic point, footprint and comment reports; stars and footprints go to the member centre's
// lists member_stars and member_footprints), and the usage
// report, recommendation and weather paths that the news code sends to this server too.
// Data files: data/news/*.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.function.Predicate;

public class NewsRoutes {

    static void register() {
        Backend.route("/fcinformation/Plate/v2plateList", NewsRoutes::channels);
        Backend.route("/fcinformation/Api/getIndexList", NewsRoutes::indexList);
        Backend.route("/fcinformation/Information/informationListFront", NewsRoutes::newsList);
        Backend.route("/fcinformation/Information/informationInfoFront", NewsRoutes::details);
        Backend.route("/ArticleDetail/*", NewsRoutes::articlePage);
        Backend.route("/fcinformation/Api/checkAuthorizeCode", NewsRoutes::checkCode);
        Backend.route("/fcinformation/Comment/commentList", NewsRoutes::comments);
        Backend.route("/fcinformation/Comment/commentDetail", NewsRoutes::replies);
        Backend.route("/fcinformation/Comment/addComment", NewsRoutes::addComment);
        Backend.route("/fcmatrix/appinfo/deleteComment", NewsRoutes::deleteComment);
        Backend.route("/fcinformation/Comment/addLike", NewsRoutes::addLike);
        Backend.route("/fcinformation/Comment/deleteLike", NewsRoutes::deleteLike);
        Backend.route("/fcinformation/commentApi/hot", NewsRoutes::hotComments);
        Backend.route("/fcpublic/report/save", NewsRoutes::report);
        Backend.route("/fcinformation/area/index", NewsRoutes::areas);
        Backend.route("/fcinformation/area/informationList", NewsRoutes::areaList);
        Backend.route("/fcinformation/Themeinformation/informationList", NewsRoutes::themeList);
        Backend.route("/fcinformation/infoclass/classListFront", req -> Json.ok(data("tags.json")));
        Backend.route("/fcmatrix/appmatrix/getSetting", req -> Json.ok(data("settings.json")));
        Backend.route("/fcmatrix/client/getPublishMenu", req -> Json.ok(JsonNull.INSTANCE));
        Backend.route("/fcmatrix/appmatrix/getIdentityMatrix", NewsRoutes::identityMatrix);
        Backend.route("/fcinformation/Informationstar/addStar", NewsRoutes::addStar);
        Backend.route("/fcinformation/Informationstar/deleteStar", NewsRoutes::deleteStar);
        Backend.route("/fcinformation/Themeinformationstar/addStar", NewsRoutes::addStar);
        Backend.route("/fcinformation/Themeinformationstar/deleteStar", NewsRoutes::deleteStar);
        Backend.route("/fcpublic/Memberfootprint/addfootprint", NewsRoutes::addFootprint);
        for (String done : new String[]{"/fcinformation/Information/incNum", "/fcpublic/Memberpoint/addPoint",
                "/fcinformation/Informationlike/addLike", "/fcinformation/Informationlike/deleteLike", "/system/Login/Loginn"}) {
            Backend.route(done, NewsRoutes::keep);
        }
        Backend.route("/api/Recommend/recommendList", NewsRoutes::recommend);
        Backend.route("/saas/api/getweather", LbsRoutes::weather);
    }

    static final String ARTICLE_SCREEN = "com.pelnelix.ventures.tm_qing_news.web.H5Activity";
    static final String PHOTOS_SCREEN = "com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity";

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
                String style = plate.getAsJsonObject("template_conf").get("style").getAsString();
                JsonArray items = "hot_comment".equals(style) ? hotPlate(req) : itemsOf(plate.get("plate_id").getAsInt(), 0, null, req);
                if (plate.has("recommend_matrix_list")) {
                    for (JsonElement m : plate.getAsJsonArray("recommend_matrix_list")) linked(m.getAsJsonObject(), req);
                }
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

    /** An item with its content, the member's star of it (star_id, 0 none) and the other items of its plate as related ones. */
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
        for (JsonElement c : comments()) {
            if (c.getAsJsonObject().get("information_id").getAsInt() == item.get("information_id").getAsInt()) comments++;
        }
        details.addProperty("comment_count", comments);
        details.addProperty("star_id", starId(VideoRoutes.member(req), item.get("information_id").getAsInt()));
        return Json.ok(details);
    }

    /** A channel with an "authorize_code" lets in only that code (500 asks for it again). */
    static Object checkCode(Req req) {
        JsonObject channel = byId(data("channels.json"), "plate_id", req.integer("plate_id", 0));
        String code = channel == null || !channel.has("authorize_code") ? "" : channel.get("authorize_code").getAsString();
        if (code.isEmpty()) return Json.ok(JsonNull.INSTANCE);
        return code.equals(req.str("authorize_code")) ? Json.ok(JsonNull.INSTANCE) : Json.fail(500, "授权码错误");
    }

    /** The kept comments, seeded from news/comments.json (create_time a date text or seconds). */
    static JsonArray comments() {
        return Backend.store.list("news_comments", "news/comments.json");
    }

    /** A comment as the lists show it: its likes' count, the member's own like (0 none), its replies. */
    static JsonObject shown(JsonObject comment, int memberId) {
        JsonObject out = comment.deepCopy();
        int id = comment.get("comment_id").getAsInt();
        int likeId = 0;
        int likes = 0;
        for (JsonElement e : Backend.store.list("news_comment_likes", "news/comment_likes.json")) {
            JsonObject like = e.getAsJsonObject();
            if (like.get("comment_id").getAsInt() != id) continue;
            likes++;
            if (memberId != 0 && like.get("member_id").getAsInt() == memberId) likeId = like.get("id").getAsInt();
        }
        out.addProperty("like_count", likes);
        out.addProperty("like_id", likeId);
        int replies = 0;
        for (JsonElement c : comments()) {
            if (c.getAsJsonObject().get("pid").getAsInt() == id) replies++;
        }
        out.addProperty("child_count", replies);
        return out;
    }

    /** One page of an item's top-level comments (pid 0). */
    static Object comments(Req req) {
        int id = req.integer("information_id", 0);
        return listed(req, c -> c.get("information_id").getAsInt() == id && c.get("pid").getAsInt() == 0);
    }

    /** One page of a comment's replies (those whose pid is comment_id). */
    static Object replies(Req req) {
        int id = req.integer("comment_id", 0);
        return listed(req, c -> c.get("pid").getAsInt() == id);
    }

    /** One page of the comments such, each as shown to login_member_id. */
    static Object listed(Req req, Predicate<JsonObject> such) {
        int member = req.integer("login_member_id", 0);
        JsonArray list = new JsonArray();
        for (JsonElement c : comments()) {
            if (such.test(c.getAsJsonObject())) list.add(shown(c.getAsJsonObject(), member));
        }
        return Json.ok(page(list, req, "index", "page_size"));
    }

    static JsonObject comment(int id) {
        return byId(comments(), "comment_id", id);
    }

    /** A member likes a comment once: kept in news_comment_likes; answers the like's id and the count. */
    static Object addLike(Req req) {
        int commentId = req.integer("comment_id", 0);
        int member = req.integer("member_id", 0);
        if (comment(commentId) == null) return Json.fail(500, "评论不存在");
        if (member == 0) return Json.fail(501, "请先登录");
        JsonObject shown = shown(comment(commentId), member);
        if (shown.get("like_id").getAsInt() == 0) {
            JsonObject like = new JsonObject();
            like.addProperty("comment_id", commentId);
            like.addProperty("member_id", member);
            like.addProperty("create_time", Store.now());
            Backend.store.add("news_comment_likes", like);
            shown = shown(comment(commentId), member);
        }
        JsonObject data = new JsonObject();
        data.add("like_id", shown.get("like_id"));
        data.add("like_count", shown.get("like_count"));
        return Json.ok(data);
    }

    static Object deleteLike(Req req) {
        int commentId = req.integer("comment_id", 0);
        int member = req.integer("member_id", 0);
        if (comment(commentId) == null) return Json.fail(500, "评论不存在");
        JsonArray likes = Backend.store.list("news_comment_likes", "news/comment_likes.json");
        synchronized (Backend.store) {
            for (int i = likes.size() - 1; i >= 0; i--) {
                JsonObject like = likes.get(i).getAsJsonObject();
                if (like.get("comment_id").getAsInt() == commentId && like.get("member_id").getAsInt() == member) likes.remove(i);
            }
            Backend.store.save("news_comment_likes");
        }
        JsonObject data = new JsonObject();
        data.add("like_count", shown(comment(commentId), member).get("like_count"));
        return Json.ok(data);
    }

    /** The day (yyyy-MM-dd) of a create_time, a date text. */
    static String day(JsonElement time) {
        String text = time.getAsString();
        return text.length() >= 10 ? text.substring(0, 10) : text;
    }

    /** The top-level comments of a day ("" any), most liked first, each with its article's fields. */
    static JsonArray hot(String day, int member, Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : comments()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("pid").getAsInt() != 0 || !day.isEmpty() && !day.equals(day(c.get("create_time")))) continue;
            JsonObject hot = linked(shown(c, member), req);
            JsonObject article = byId(data("news.json"), "information_id", c.get("information_id").getAsInt());
            if (article != null) {
                article = linked(article.deepCopy(), req);
                for (String field : new String[]{"information_title", "intro", "thumbnail", "h5url", "type"}) {
                    if (article.has(field)) hot.add(field, article.get(field));
                }
            }
            JsonArray children = new JsonArray();
            for (JsonElement r : comments()) {
                if (r.getAsJsonObject().get("pid").getAsInt() == c.get("comment_id").getAsInt()) children.add(r);
            }
            hot.add("children", children);
            list.add(hot);
        }
        java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
        list.forEach(sorted::add);
        sorted.sort((a, b) -> b.getAsJsonObject().get("like_count").getAsInt() - a.getAsJsonObject().get("like_count").getAsInt());
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    /** fcinformation/commentApi/hot?day=&page=&per_page=: that day's hot comments, like_id the token member's. */
    static Object hotComments(Req req) {
        JsonObject user = req.userOrNull();
        JsonArray all = hot(req.str("day"), user == null ? 0 : user.get("member_id").getAsInt(), req);
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.add("data", Json.page(all, req, "page", "per_page", 10));
        return Json.ok(page);
    }

    /** A hot_comment plate's items: the most liked comments of any day, as the flipper reads them. */
    static JsonArray hotPlate(Req req) {
        JsonArray items = hot("", 0, req);
        for (JsonElement e : items) e.getAsJsonObject().add("thumbs_up_num_front", e.getAsJsonObject().get("like_count"));
        return items;
    }

    /** A comment reported (or hidden by the member): kept in news_comment_reports. */
    static Object report(Req req) {
        if (req.str("comment_id").isEmpty() || req.str("report_content").isEmpty()) return Json.fail(500, "举报内容不能为空");
        JsonObject sent = req.params.deepCopy();
        sent.addProperty("create_time", Store.now());
        Backend.store.add("news_comment_reports", sent);
        return Json.ok(JsonNull.INSTANCE);
    }

    /**
     * The city picker's areas (news/areas.json; pids the ancestors' ids, "" a province): the
     * children of pid, or with name those whose name contains it.
     */
    static Object areas(Req req) {
        String name = req.str("name");
        String pid = String.valueOf(req.integer("pid", 0));
        JsonArray out = new JsonArray();
        for (JsonElement e : data("areas.json")) {
            String pids = e.getAsJsonObject().get("pids").getAsString();
            String parent = pids.isEmpty() ? "0" : pids.substring(pids.lastIndexOf(',') + 1);
            if (!name.isEmpty() ? e.getAsJsonObject().get("name").getAsString().contains(name) : parent.equals(pid)) out.add(e);
        }
        return Json.ok(out);
    }

    /** The city feed: one page (index) of the items whose area_code is the code asked for. */
    static Object areaList(Req req) {
        String code = req.str("code");
        JsonArray items = new JsonArray();
        for (JsonElement e : itemsOf(0, 0, null, req)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("area_code") && item.get("area_code").getAsString().equals(code)) items.add(item);
        }
        return Json.ok(page(items, req, "index", "page_size"));
    }

    /**
     * A theme (news/themes.json) with one page of its items (news.json items with its theme_id);
     * an unknown theme has info [] and no items.
     */
    static Object themeList(Req req) {
        int id = req.integer("theme_id", 0);
        JsonObject theme = byId(data("themes.json"), "theme_id", id);
        JsonArray items = new JsonArray();
        for (JsonElement e : itemsOf(0, 0, null, req)) {
            JsonObject item = e.getAsJsonObject();
            if (theme != null && item.has("theme_id") && item.get("theme_id").getAsInt() == id) items.add(item);
        }
        JsonObject data = page(items, req, "index", "page_size");
        data.add("info", theme != null ? linked(theme.deepCopy(), req) : new JsonArray());
        return Json.ok(data);
    }

    /** /ArticleDetail/<id>/<member_id|undefined>: the article's title, content and a script handing its JSInfo to tmObj. */
    static Object articlePage(Req req) {
        String[] path = req.path.split("/");
        int id = path.length > 2 && path[2].matches("\\d{1,9}") ? Integer.parseInt(path[2]) : 0;
        JsonObject item = byId(data("news.json"), "information_id", id);
        if (item == null) return Backend.Reply.json(404, Json.fail(404, "no such path: " + req.path));
        JsonObject info = new JsonObject();
        info.addProperty("information_id", id);
        info.add("title", item.get("information_title"));
        info.add("description", item.get("intro"));
        info.addProperty("type", 1);
        info.add("is_reprint", item.get("is_reprint"));
        info.addProperty("is_show_share", 1);
        info.addProperty("is_show_star", 1);
        info.addProperty("star_id", starId(MemberApi.byToken(req.str("fc_token", null)), id));
        info.add("share_pic", linked(item.deepCopy(), req).get("thumbnail"));
        String title = item.get("information_title").getAsString();
        return LiveXmRoutes.html(title, "<h1>" + LiveXmRoutes.esc(title) + "</h1>" + VideoRoutes.str(item, "content")
                + "<script id=\"info\" type=\"application/json\">" + new Gson().toJson(info) + "</script>"
                + "<script>if (window.tmObj) tmObj.informationCallback(document.getElementById('info').textContent);</script>");
    }

    static Object addComment(Req req) {
        JsonObject user = req.userOrNull();
        JsonObject comment = new JsonObject();
        comment.addProperty("information_id", req.integer("information_id", 0));
        comment.addProperty("member_id", req.integer("member_id", 0));
        comment.addProperty("pid", req.integer("pid", 0));
        comment.addProperty("comment_content", req.str("comment_content"));
        comment.addProperty("member_nickname", user == null ? "" : user.get("member_nickname").getAsString());
        comment.addProperty("create_time", VideoRoutes.now());
        comments();
        comment = Backend.store.add("news_comments", comment);
        comment.addProperty("comment_id", comment.get("id").getAsInt());
        Backend.store.save("news_comments");
        JsonObject data = new JsonObject();
        data.addProperty("comment_id", comment.get("id").getAsInt());
        return Json.ok(data);
    }

    /** The signed-in member deletes a comment of its own (no member has a matrix account here). */
    static Object deleteComment(Req req) {
        JsonObject user = req.userOrNull();
        JsonObject comment = comment(req.integer("comment_id", 0));
        if (user == null || comment == null || comment.get("member_id").getAsInt() != user.get("member_id").getAsInt()) {
            return Json.fail(500, "没有删除该评论的权限");
        }
        comments().remove(comment);
        Backend.store.save("news_comments");
        return Json.ok(JsonNull.INSTANCE);
    }

    /** An article, or a gallery (type 2), starred: in the member's 收藏 (文章), reopening the screen that sent it with its paramStr. */
    static Object addStar(Req req) {
        JsonObject m = VideoRoutes.memberOrLogin(req);
        JsonObject item = byId(data("news.json"), "information_id", req.integer("information_id", 0));
        if (item == null) return Json.fail(500, "资讯不存在");
        JsonObject s = VideoRoutes.addStar(m, "information_id", item.get("information_id").getAsInt(), item.get("information_title").getAsString(),
                VideoRoutes.str(item, "thumbnail"), req.integer("type", 1) == 2 ? PHOTOS_SCREEN : ARTICLE_SCREEN, req.str("paramStr"));
        JsonObject data = new JsonObject();
        data.add("star_id", s.get("star_id"));
        return Json.ok("收藏成功", data);
    }

    /** Takes the member's star of the item back, as the member centre deletes a star. */
    static Object deleteStar(Req req) {
        return MemberCentreApi.remove(req, "member_stars", "information_id", req.str("information_id"), null);
    }

    /** The member's star of the news item (star_id), 0 when none or no member. */
    static long starId(JsonObject m, int id) {
        JsonObject star = m == null ? null : VideoRoutes.star(m, "information_id", id);
        return star == null ? 0 : VideoRoutes.num(star, "star_id");
    }

    /** An article, or a gallery (article_type 2), read: in the member's 历史, reopening the screen that sent it with its paramStr. */
    static Object addFootprint(Req req) {
        JsonObject m = VideoRoutes.memberOrLogin(req);
        JsonObject item = byId(data("news.json"), "information_id", req.integer("article_id", 0));
        if (item == null) return Json.fail(500, "资讯不存在");
        VideoRoutes.addFootprint(m, item.get("information_title").getAsString(), VideoRoutes.str(item, "thumbnail"),
                VideoRoutes.extend(req.integer("article_type", 1) == 2 ? PHOTOS_SCREEN : ARTICLE_SCREEN, req.str("paramStr")));
        return Json.ok(JsonNull.INSTANCE);
    }

    /** Counters, likes, points and usage reports: kept as sent. */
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
            info.addProperty("publish_time", java.time.LocalDateTime.parse(item.get("state_time").getAsString().replace(' ', 'T'))
                    .atZone(ZoneId.systemDefault()).toEpochSecond());
            list.add(info);
        }
        JsonObject data = page(list, req, "index", "page_size");
        return Json.ok(data);
    }

    static JsonObject linked(JsonObject item, Req req) {
        for (String field : new String[]{"thumbnail", "information_img", "h5url", "img_path", "head_pic", "matrix_logo", "theme_img"}) {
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
