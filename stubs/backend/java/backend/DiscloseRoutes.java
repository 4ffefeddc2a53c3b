// Stands in for the app's backend server: the citizen-report module's paths (disclose/api/...:
// special columns, categories, config, newest / hot / my / searched reports paged by page and
// size, details, creating, editing and deleting a report, attachments, comments and replies,
// likes and dislikes of a report, likes of a comment, collects) and the member points path the
// report screens call (member/Memberpoint/editPoint). Data files: data/disclose/*; kept lists:
// disclose_posts (seeded from data/disclose/posts.json), disclose_attachments, disclose_comments,
// disclose_fabulous, disclose_comment_likes, disclose_collects, member_points.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DiscloseRoutes {

    static void register() {
        Backend.route("/disclose/api/specialColumnList", req -> ok(data("special_columns.json")));
        Backend.route("/disclose/api/categoryList", req -> ok(data("categories.json")));
        Backend.route("/disclose/api/getConfig", req -> ok(Backend.store.data("disclose/config.json")));
        Backend.route("/disclose/api/newestList", DiscloseRoutes::newest);
        Backend.route("/disclose/api/hotList", DiscloseRoutes::hot);
        Backend.route("/disclose/api/myList", DiscloseRoutes::mine);
        Backend.route("/disclose/api/search", DiscloseRoutes::search);
        Backend.route("/disclose/api/detail", req -> detail(req, true));
        Backend.route("/disclose/api/editDetail", req -> detail(req, false));
        Backend.route("/disclose/api/create", DiscloseRoutes::create);
        Backend.route("/disclose/api/modify", DiscloseRoutes::modify);
        Backend.route("/disclose/api/delete", DiscloseRoutes::delete);
        Backend.route("/disclose/api/uploadFile", DiscloseRoutes::uploadFile);
        Backend.route("/disclose/api/addAttachment", req -> attachment(req, req.str("url", "")));
        Backend.route("/disclose/api/addComment", DiscloseRoutes::addComment);
        Backend.route("/disclose/api/commentList", DiscloseRoutes::comments);
        Backend.route("/disclose/api/addFabulous", DiscloseRoutes::fabulous);
        Backend.route("/disclose/api/addFabulousComment", DiscloseRoutes::likeComment);
        Backend.route("/disclose/api/collect", req -> collect(req, true));
        Backend.route("/disclose/api/cancelCollect", req -> collect(req, false));
        Backend.route("/disclose/api/dynamicList", DiscloseRoutes::dynamics);
        Backend.route("/disclose/api/newOneDynamic", DiscloseRoutes::newestDynamic);
        Backend.route("/member/Memberpoint/editPoint", DiscloseRoutes::editPoint);
    }

    /** The envelope, with the message also under "message" (the report screens read that name). */
    static JsonObject ok(JsonElement data) {
        JsonObject o = Json.ok(data);
        o.addProperty("message", "success");
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = Json.fail(code, msg);
        o.addProperty("message", msg);
        return o;
    }

    static JsonArray data(String file) {
        JsonElement e = Backend.store.data("disclose/" + file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonArray posts() {
        return Backend.store.list("disclose_posts", "disclose/posts.json");
    }

    static JsonObject post(String newsId) {
        for (JsonElement e : posts()) {
            if (e.getAsJsonObject().get("news_id").getAsString().equals(newsId)) return e.getAsJsonObject();
        }
        return null;
    }

    static String s(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static String uid(JsonObject member) {
        return s(member, "member_id");
    }

    /** A report as the list and detail show it: its counts and, for the member asking, their vote and collect. */
    static JsonObject view(JsonObject post, JsonObject me) {
        JsonObject v = post.deepCopy();
        String newsId = s(post, "news_id");
        int agree = 0, oppose = 0;
        for (JsonElement e : Backend.store.list("disclose_fabulous")) {
            JsonObject f = e.getAsJsonObject();
            if (!s(f, "news_id").equals(newsId)) continue;
            if (f.get("type").getAsInt() == 1) agree++; else oppose++;
            if (me != null && s(f, "uid").equals(uid(me))) {
                v.addProperty("fabulousStatus", 1);
                v.addProperty("fabulousStatusType", f.get("type").getAsInt());
            }
        }
        v.addProperty("agree", agree);
        v.addProperty("oppose", oppose);
        int comments = 0;
        for (JsonElement e : Backend.store.list("disclose_comments")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "news_id").equals(newsId) && isTop(c)) comments++;
        }
        v.addProperty("commentCount", comments);
        v.addProperty("collectionStatus", me != null && collectOf(newsId, uid(me)) != null ? 1 : 0);
        return v;
    }

    static boolean isTop(JsonObject comment) {
        String parent = s(comment, "parent_id");
        return parent.isEmpty() || parent.equals("0");
    }

    /** Newest first; a column's reports when special_column_id is given. */
    static List<JsonObject> ofColumn(Req req) {
        String column = req.str("special_column_id", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : posts()) {
            JsonObject p = e.getAsJsonObject();
            if (column.isEmpty() || s(p, "special_column_id").equals(column)) out.add(p);
        }
        out.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return out;
    }

    /** One page (page from 1, size) as {data, total}. */
    static JsonObject page(List<JsonObject> all, Req req) {
        JsonObject me = req.userOrNull();
        JsonArray views = new JsonArray();
        for (JsonObject p : all) views.add(view(p, me));
        JsonObject page = new JsonObject();
        page.add("data", Json.page(views, req, "page", "size", 20));
        page.addProperty("total", all.size());
        return ok(page);
    }

    static Object newest(Req req) {
        return page(ofColumn(req), req);
    }

    /** A column's reports by views and likes. */
    static Object hot(Req req) {
        JsonObject me = req.userOrNull();
        List<JsonObject> all = ofColumn(req);
        all.sort((a, b) -> Integer.compare(heat(view(b, me)), heat(view(a, me))));
        return page(all, req);
    }

    static int heat(JsonObject v) {
        return v.get("view_count").getAsInt() + v.get("agree").getAsInt() + v.get("commentCount").getAsInt();
    }

    static Object mine(Req req) {
        String me = uid(req.user());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : ofColumn(req)) {
            if (s(p, "uid").equals(me)) out.add(p);
        }
        return page(out, req);
    }

    static Object search(Req req) {
        String key = req.str("key", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : ofColumn(req)) {
            if (!key.isEmpty() && s(p, "burst_content").contains(key)) out.add(p);
        }
        return page(out, req);
    }

    /** The detail counts a view; the edit detail is only the owner's. */
    static Object detail(Req req, boolean countView) {
        JsonObject post = post(req.str("news_id", ""));
        if (post == null) return fail(500, "报料不存在");
        JsonObject me = countView ? req.userOrNull() : req.user();
        if (!countView && !s(post, "uid").equals(uid(me))) return fail(500, "只能编辑自己的报料");
        if (countView) {
            post.addProperty("view_count", post.get("view_count").getAsInt() + 1);
            Backend.store.save("disclose_posts");
        }
        return ok(view(post, me));
    }

    static JsonObject named(JsonArray list, String id, String nameField) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Fills a report's fields from the request (the attachments from their ids). */
    static void fill(JsonObject post, Req req) {
        for (String f : new String[]{"photo", "nickname", "burst_content", "address", "cover_map", "special_column_id"}) {
            if (req.params.has(f)) post.addProperty(f, req.str(f, ""));
        }
        post.addProperty("type", req.integer("type", 1));
        post.addProperty("anonymous", req.integer("anonymous", 0));
        int category = req.integer("category_id", 0);
        JsonObject c = named(data("categories.json"), String.valueOf(category), "name");
        post.addProperty("category_id", category);
        post.addProperty("categoryName", c == null ? "" : s(c, "name"));
        JsonObject column = named(data("special_columns.json"), s(post, "special_column_id"), "title");
        if (column != null) post.addProperty("special_column_title", s(column, "title"));
        JsonArray atts = new JsonArray();
        for (String id : req.str("att_id", "").split(",")) {
            JsonObject a = named(Backend.store.list("disclose_attachments"), id.trim(), "url");
            if (a != null) atts.add(a);
        }
        post.add("attchment", atts);
    }

    static Object create(Req req) {
        JsonObject me = req.user();
        if (req.str("burst_content", "").trim().isEmpty()) return fail(500, "请输入报料内容");
        JsonObject post = new JsonObject();
        fill(post, req);
        post.addProperty("uid", uid(me));
        long time = System.currentTimeMillis();
        post.addProperty("time", time);
        post.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
        post.addProperty("view_count", 0);
        post.addProperty("handel_status", 0);
        post.addProperty("statusText", "待处理");
        post.addProperty("shelf", 1);
        posts();
        Backend.store.add("disclose_posts", post);
        post.addProperty("news_id", post.get("id").getAsString());
        Backend.store.save("disclose_posts");
        return ok(view(post, me));
    }

    static JsonObject own(Req req) {
        JsonObject post = post(req.str("news_id", ""));
        return post != null && s(post, "uid").equals(uid(req.user())) ? post : null;
    }

    static Object modify(Req req) {
        JsonObject post = own(req);
        if (post == null) return fail(500, "只能编辑自己的报料");
        fill(post, req);
        Backend.store.save("disclose_posts");
        return ok(view(post, req.user()));
    }

    static Object delete(Req req) {
        JsonObject post = own(req);
        if (post == null) return fail(500, "只能删除自己的报料");
        posts().remove(post);
        Backend.store.save("disclose_posts");
        return ok(new JsonObject());
    }

    static Object uploadFile(Req req) throws Exception {
        req.user();
        Req.Upload upload = req.files.get("file");
        if (upload == null) return fail(500, "没有上传文件");
        return attachment(req, Store.link(req.baseUrl, Backend.store.keepUpload(upload.fileName, upload.bytes)));
    }

    /** Keeps an attachment (type 1 picture, 2 video) and answers {att_id, path}. */
    static Object attachment(Req req, String url) {
        req.user();
        if (url.isEmpty()) return fail(500, "没有附件地址");
        JsonObject a = new JsonObject();
        a.addProperty("type", req.integer("type", 1));
        a.addProperty("url", url);
        a.addProperty("thumb", url);
        Backend.store.add("disclose_attachments", a);
        JsonObject out = new JsonObject();
        out.addProperty("att_id", a.get("id").getAsString());
        out.addProperty("path", url);
        return ok(out);
    }

    static Object addComment(Req req) {
        JsonObject me = req.user();
        String content = req.str("content", "").trim();
        if (content.isEmpty()) return fail(500, "请输入评论内容");
        if (post(req.str("news_id", "")) == null) return fail(500, "报料不存在");
        JsonObject c = new JsonObject();
        for (String f : new String[]{"news_id", "photo", "nickname", "to_uid", "to_nickname", "parent_id"}) {
            c.addProperty(f, req.str(f, ""));
        }
        c.addProperty("content", content);
        c.addProperty("uid", uid(me));
        c.addProperty("time", System.currentTimeMillis());
        c.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Backend.store.add("disclose_comments", c);
        c.addProperty("comment_id", c.get("id").getAsString());
        Backend.store.save("disclose_comments");
        return ok(c);
    }

    /** A report's comments (newest first), or the replies of parent_id; with reply and like counts. */
    static Object comments(Req req) {
        String newsId = req.str("news_id", "");
        String parent = req.str("parent_id", "");
        JsonObject me = req.userOrNull();
        JsonArray all = Backend.store.list("disclose_comments");
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (!s(c, "news_id").equals(newsId)) continue;
            if (parent.isEmpty() ? !isTop(c) : !s(c, "parent_id").equals(parent)) continue;
            JsonObject v = c.deepCopy();
            int replies = 0;
            for (JsonElement r : all) {
                if (s(r.getAsJsonObject(), "parent_id").equals(s(c, "comment_id"))) replies++;
            }
            v.addProperty("reply_count", replies);
            int likes = 0;
            boolean mine = false;
            for (JsonElement l : Backend.store.list("disclose_comment_likes")) {
                JsonObject like = l.getAsJsonObject();
                if (!s(like, "comment_id").equals(s(c, "comment_id"))) continue;
                likes++;
                mine |= me != null && s(like, "uid").equals(uid(me));
            }
            v.addProperty("praise_num", likes);
            v.addProperty("praise_status", mine ? 1 : 0);
            out.add(v);
        }
        JsonObject page = new JsonObject();
        page.add("data", Json.page(out, req, "page", "size", 20));
        page.addProperty("total", out.size());
        return ok(page);
    }

    /** A member's vote on a report: 1 like, 2 dislike; a new vote replaces their earlier one. */
    static Object fabulous(Req req) {
        JsonObject me = req.user();
        String newsId = req.str("news_id", "");
        int type = req.integer("type", 0);
        if (post(newsId) == null) return fail(500, "报料不存在");
        if (type != 1 && type != 2) return fail(500, "参数错误");
        JsonArray list = Backend.store.list("disclose_fabulous");
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject f = it.next().getAsJsonObject();
            if (s(f, "news_id").equals(newsId) && s(f, "uid").equals(uid(me))) {
                if (f.get("type").getAsInt() == type) return fail(500, "你已参与过，不能再次投票");
                it.remove();
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("news_id", newsId);
        f.addProperty("uid", uid(me));
        f.addProperty("type", type);
        f.addProperty("time", System.currentTimeMillis());
        f.addProperty("nickname", s(me, "member_nickname"));
        f.addProperty("photo", s(me, "head_pic"));
        Backend.store.add("disclose_fabulous", f);
        return ok(view(post(newsId), me));
    }

    static Object likeComment(Req req) {
        JsonObject me = req.user();
        String commentId = req.str("comment_id", "");
        for (JsonElement e : Backend.store.list("disclose_comment_likes")) {
            JsonObject l = e.getAsJsonObject();
            if (s(l, "comment_id").equals(commentId) && s(l, "uid").equals(uid(me))) return fail(500, "你已点过赞");
        }
        JsonObject l = new JsonObject();
        l.addProperty("comment_id", commentId);
        l.addProperty("uid", uid(me));
        Backend.store.add("disclose_comment_likes", l);
        return ok(l);
    }

    static JsonObject collectOf(String newsId, String uid) {
        for (JsonElement e : Backend.store.list("disclose_collects")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "news_id").equals(newsId) && s(c, "uid").equals(uid)) return c;
        }
        return null;
    }

    static Object collect(Req req, boolean add) {
        JsonObject me = req.user();
        String newsId = req.str("news_id", "");
        if (post(newsId) == null) return fail(500, "报料不存在");
        JsonObject c = collectOf(newsId, uid(me));
        if (add && c == null) {
            c = new JsonObject();
            c.addProperty("news_id", newsId);
            c.addProperty("uid", uid(me));
            Backend.store.add("disclose_collects", c);
        } else if (!add && c != null) {
            Backend.store.list("disclose_collects").remove(c);
            Backend.store.save("disclose_collects");
        }
        return ok(view(post(newsId), me));
    }

    /**
     * What others did to the member's reports and comments, newest first: 3 like, 4 dislike and
     * 5 comment on a report of theirs, 7 reply to a comment of theirs.
     */
    static List<JsonObject> dynamicsOf(JsonObject me) {
        String my = uid(me);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Backend.store.list("disclose_fabulous")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject post = post(s(f, "news_id"));
            if (post == null || !s(post, "uid").equals(my) || s(f, "uid").equals(my)) continue;
            out.add(dynamic(post, f, f.get("type").getAsInt() == 1 ? 3 : 4, null));
        }
        for (JsonElement e : Backend.store.list("disclose_comments")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject post = post(s(c, "news_id"));
            if (post == null || s(c, "uid").equals(my)) continue;
            if (isTop(c) && s(post, "uid").equals(my)) out.add(dynamic(post, c, 5, c));
            else if (!isTop(c) && s(c, "to_uid").equals(my)) out.add(dynamic(post, c, 7, c));
        }
        out.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return out;
    }

    static JsonObject dynamic(JsonObject post, JsonObject by, int type, JsonObject comment) {
        JsonObject d = new JsonObject();
        d.addProperty("news_id", s(post, "news_id"));
        d.addProperty("type", type);
        d.addProperty("time", by.get("time").getAsLong());
        d.addProperty("photo", s(by, "photo"));
        d.addProperty("nickname", s(by, "nickname"));
        d.addProperty("f_nickname", s(by, "nickname"));
        d.addProperty("burst_content", s(post, "burst_content"));
        d.addProperty("cover_map", s(post, "cover_map"));
        d.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(by.get("time").getAsLong())));
        if (comment != null) {
            d.addProperty("comment_content", s(comment, "content"));
            JsonArray comments = new JsonArray();
            comments.add(comment);
            d.add("comment", comments);
        }
        return d;
    }

    static Object dynamics(Req req) {
        JsonArray all = new JsonArray();
        for (JsonObject d : dynamicsOf(req.user())) all.add(d);
        JsonObject page = new JsonObject();
        page.add("data", Json.page(all, req, "page", "size", 20));
        page.addProperty("total", all.size());
        return ok(page);
    }

    /** The newest dynamic; data is null when there is none. */
    static Object newestDynamic(Req req) {
        List<JsonObject> all = dynamicsOf(req.user());
        return ok(all.isEmpty() ? null : all.get(0));
    }

    /** Adds the points (may be negative) to the member's and keeps the entry. */
    static Object editPoint(Req req) {
        JsonObject me = req.user();
        int point = req.integer("point", 0);
        me.addProperty("point", (me.has("point") ? me.get("point").getAsInt() : 0) + point);
        Backend.store.save("members");
        JsonObject entry = new JsonObject();
        entry.addProperty("uid", uid(me));
        entry.addProperty("point", point);
        entry.addProperty("remarks", req.str("remarks", ""));
        entry.addProperty("from_component", req.str("from_component", ""));
        Backend.store.add("member_points", entry);
        JsonObject o = Json.ok(entry);
        o.addProperty("message", "积分已更新");
        return o;
    }
}
