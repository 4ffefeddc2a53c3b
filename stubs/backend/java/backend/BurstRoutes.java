// Stands in for the app's backend server: the citizen-report module's paths (hlhjburst/api/...):
// the report list with its banner, a member's own reports, publishing, comments and answers,
// likes, and the Qiniu upload settings. Answers use the module's codes: 1 success, 500 "log in"
// (the token is missing or unknown). Data: data/burst/banner.json, reports.json and comments.json
// seed the kept lists burst_reports, burst_comments and burst_lauds.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

public class BurstRoutes {

    static void register() {
        Backend.route("/hlhjburst/api/report_list", BurstRoutes::list);
        Backend.route("/hlhjburst/api/my_report", BurstRoutes::mine);
        Backend.route("/hlhjburst/api/report", BurstRoutes::publish);
        Backend.route("/hlhjburst/api/comment_detail", BurstRoutes::detail);
        Backend.route("/hlhjburst/api/public_comment", BurstRoutes::comment);
        Backend.route("/hlhjburst/api/laud", BurstRoutes::laud);
        Backend.route("/hlhjburst/api/qiniu", BurstRoutes::qiniu);
    }

    static JsonObject ok(JsonElement data) {
        return Json.envelope(1, "success", data);
    }

    static JsonObject login() {
        return Json.envelope(500, "请先登录", null);
    }

    static JsonArray reports() {
        return Backend.store.list("burst_reports", "burst/reports.json");
    }

    static JsonArray comments() {
        return Backend.store.list("burst_comments", "burst/comments.json");
    }

    static JsonArray lauds() {
        return Backend.store.list("burst_lauds");
    }

    /** The newest reports first, page by page from 1 (10 a page), with the banner; an unknown token is a 500. */
    static Object list(Req req) {
        String token = req.token();
        JsonObject user = req.userOrNull();
        if (token != null && !token.isEmpty() && user == null) return login();
        JsonObject data = new JsonObject();
        JsonElement banner = Backend.store.data("burst/banner.json");
        data.add("banner", banner != null ? banner : new JsonArray());
        data.add("list", views(Json.page(newestFirst(null), req), user));
        return ok(data);
    }

    /** The logged-in member's reports, newest first; here pages count from 0. */
    static Object mine(Req req) {
        JsonObject user = req.userOrNull();
        if (user == null) return login();
        JsonArray own = newestFirst(code(user));
        int page = Math.max(0, req.integer("page", 0));
        JsonArray out = new JsonArray();
        for (int i = page * 10; i < Math.min(own.size(), page * 10 + 10); i++) out.add(own.get(i));
        return ok(views(out, user));
    }

    /** A new report: text, with pictures (source_type 1, links joined by ",") or a video (2) and its picture. */
    static Object publish(Req req) {
        JsonObject user = req.userOrNull();
        if (user == null) return login();
        String content = req.str("content").trim();
        if (content.isEmpty()) return Json.envelope(0, "请输入报料内容", null);
        JsonObject r = author(user);
        r.addProperty("content", content);
        r.addProperty("address", req.str("address"));
        r.addProperty("source_type", req.integer("source_type", 0));
        JsonArray source = new JsonArray();
        for (String s : req.str("source").split(",")) if (!s.trim().isEmpty()) source.add(s.trim());
        r.add("source", source);
        r.addProperty("video_thumb", req.str("video_thumb"));
        keep("burst_reports", "burst/reports.json", r);
        return ok(r.get("id"));
    }

    /** A report's comments and answers, oldest first; an answer carries the comment it answers. */
    static Object detail(Req req) {
        int burstId = req.integer("burst_id", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : comments()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("burst_id").getAsInt() != burstId) continue;
            JsonObject v = new JsonObject();
            v.add("id", c.get("id"));
            v.add("content", c.get("content"));
            v.add("head_pic", c.get("head_pic"));
            v.add("member_nickname", c.get("member_nickname"));
            v.add("user_nickname", c.get("member_nickname"));
            v.add("create_at", c.get("create_at"));
            JsonObject parent = byId(comments(), c.get("comment_id").getAsInt());
            if (parent != null) {
                JsonObject p = new JsonObject();
                p.add("content", parent.get("content"));
                v.add("p_comment", p);
            } else {
                v.add("p_comment", JsonNull.INSTANCE);
            }
            out.add(v);
        }
        JsonObject data = new JsonObject();
        data.add("comment", Json.page(out, req));
        return ok(data);
    }

    /** A comment on report burst_id, or (comment_id other than 0) an answer to that comment; data is its id. */
    static Object comment(Req req) {
        JsonObject user = req.userOrNull();
        if (user == null) return login();
        int burstId = req.integer("burst_id", 0);
        int commentId = req.integer("comment_id", 0);
        String content = req.str("content").trim();
        if (byId(reports(), burstId) == null) return Json.envelope(0, "爆料不存在", null);
        if (commentId != 0 && byId(comments(), commentId) == null) return Json.envelope(0, "评论不存在", null);
        if (content.isEmpty()) return Json.envelope(0, "请输入评论内容", null);
        JsonObject c = author(user);
        c.addProperty("burst_id", burstId);
        c.addProperty("comment_id", commentId);
        c.addProperty("content", content);
        keep("burst_comments", "burst/comments.json", c);
        return ok(new JsonPrimitive(c.get("id").getAsString()));
    }

    /** Likes report burst_id, or takes the member's like back; data is the new count. */
    static Object laud(Req req) {
        JsonObject user = req.userOrNull();
        if (user == null) return login();
        int burstId = req.integer("burst_id", 0);
        if (byId(reports(), burstId) == null) return Json.envelope(0, "爆料不存在", null);
        synchronized (Backend.store) {
            JsonArray lauds = lauds();
            JsonElement mine = null;
            for (JsonElement e : lauds) if (isLaud(e.getAsJsonObject(), burstId, code(user))) mine = e;
            if (mine != null) {
                lauds.remove(mine);
                Backend.store.save("burst_lauds");
            } else {
                JsonObject l = new JsonObject();
                l.addProperty("burst_id", burstId);
                l.addProperty("member_code", code(user));
                Backend.store.add("burst_lauds", l);
            }
        }
        return ok(new JsonPrimitive(String.valueOf(laudCount(burstId))));
    }

    /** Upload settings for Qiniu: a token, the upload address and the address files are served from (this server). */
    static Object qiniu(Req req) {
        if (req.userOrNull() == null) return login();
        JsonObject data = new JsonObject();
        data.addProperty("token", UUID.randomUUID().toString());
        data.addProperty("url", req.baseUrl + "/api/Upload/fileUpload");
        data.addProperty("cdn", req.baseUrl);
        return ok(data);
    }

    // ---- helpers ----

    /** Adds to a kept list, its seed read first. */
    static void keep(String name, String seed, JsonObject item) {
        Backend.store.list(name, seed);
        Backend.store.add(name, item);
    }

    /** A new record with its author's names and picture as they are now, and the time. */
    static JsonObject author(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("member_code", code(user));
        o.add("member_name", user.get("member_name"));
        o.add("member_nickname", user.get("member_nickname"));
        o.add("head_pic", user.get("head_pic"));
        o.addProperty("create_at", Store.now());
        return o;
    }

    static String code(JsonObject user) {
        return user.get("member_code").getAsString();
    }

    /** The reports (of one member when memberCode is set), newest first. */
    static JsonArray newestFirst(String memberCode) {
        JsonArray out = new JsonArray();
        JsonArray all = reports();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject r = all.get(i).getAsJsonObject();
            if (memberCode == null || memberCode.equals(r.get("member_code").getAsString())) out.add(r);
        }
        return out;
    }

    /** Reports as the list shows them: likes counted and marked for the member, comments attached. */
    static JsonArray views(JsonArray reports, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : reports) {
            JsonObject v = Json.without(e.getAsJsonObject(), "member_code");
            int id = v.get("id").getAsInt();
            v.addProperty("laud_num", laudCount(id));
            boolean liked = false;
            if (user != null) for (JsonElement l : lauds()) liked |= isLaud(l.getAsJsonObject(), id, code(user));
            v.addProperty("is_laud", liked ? 1 : 0);
            v.add("comment", listComments(id));
            out.add(v);
        }
        return out;
    }

    /**
     * A report's comments as the list shows them: a comment names its author in one_member_*; an
     * answer names its author in member_* and the author of the comment it answers in one_member_*.
     */
    static JsonArray listComments(int burstId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : comments()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("burst_id").getAsInt() != burstId) continue;
            JsonObject v = new JsonObject();
            v.add("id", c.get("id"));
            v.add("content", c.get("content"));
            v.add("one_content", c.get("content"));
            JsonObject parent = byId(comments(), c.get("comment_id").getAsInt());
            JsonObject addressed = parent != null ? parent : c;
            v.add("one_member_name", addressed.get("member_name"));
            v.add("one_member_nickname", addressed.get("member_nickname"));
            v.addProperty("member_name", parent != null ? c.get("member_name").getAsString() : "");
            v.addProperty("member_nickname", parent != null ? c.get("member_nickname").getAsString() : "");
            out.add(v);
        }
        return out;
    }

    static boolean isLaud(JsonObject l, int burstId, String memberCode) {
        return l.get("burst_id").getAsInt() == burstId && memberCode.equals(l.get("member_code").getAsString());
    }

    static int laudCount(int burstId) {
        int n = 0;
        for (JsonElement l : lauds()) if (l.getAsJsonObject().get("burst_id").getAsInt() == burstId) n++;
        return n;
    }

    static JsonObject byId(JsonArray list, int id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }
}
