// Stands in for the app's backend server: the video module's paths (fcvideo/...: the video and
// audio channels, a channel's sections with their first items, a section's items page by page,
// short videos, a video's or an audio's details, albums, comments with their likes, likes,
// counters), and what the module sends to the member and matrix paths (collections, history,
// share points, reports, following a matrix). Data files: data/video/* (lives: LiveXmRoutes).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;

public class VideoRoutes {

    static void register() {
        Backend.route("/fcvideo/Plate/plateList", VideoRoutes::channels);
        Backend.route("/fcvideo/Video/videoFirstList", VideoRoutes::firstList);
        Backend.route("/fcvideo/Video/videoList", VideoRoutes::videoList);
        Backend.route("/fcvideo/Video/shortVideoList", VideoRoutes::shortVideos);
        Backend.route("/fcvideo/Video/videoInfo", VideoRoutes::details);
        Backend.route("/fcvideo/Video/incVideoNum", VideoRoutes::keep);
        Backend.route("/fcvideo/Video/scanShortVideo", VideoRoutes::keep);
        Backend.route("/fcvideo/Video/likeVideo", VideoRoutes::toggleLike);
        Backend.route("/fcvideo/Praise/addPraise", req -> addLike(req, "video_id"));
        Backend.route("/fcvideo/Praise/deletePraise", req -> deleteLike(req, "video_id"));
        Backend.route("/fcvideo/Praise/addCommentPraise", req -> addLike(req, "comment_id"));
        Backend.route("/fcvideo/Praise/deleteCommentPraise", req -> deleteLike(req, "comment_id"));
        Backend.route("/fcvideo/Theme/listsFront", VideoRoutes::albumItems);
        Backend.route("/fcvideo/Theme/themeInfoFront", VideoRoutes::album);
        Backend.route("/fcvideo/Comment/firstCommentList", req -> Json.ok(commentPage(req, 0)));
        Backend.route("/fcvideo/Comment/secondCommentList", req -> Json.ok(commentPage(req, req.integer("comment_id", -1))));
        Backend.route("/fcvideo/Comment/commentList", VideoRoutes::commentList);
        Backend.route("/fcvideo/Comment/addComment", VideoRoutes::addComment);
        Backend.route("/fcvideo/Comment/deleteComment", VideoRoutes::deleteComment);
        Backend.route("/api/Report/addReport", req -> kept(req, "xm_reports"));
        Backend.route("/member/Member/addPoint", req -> kept(req, "xm_points"));
        Backend.route("/member/memberstar/addStar", VideoRoutes::addStar);
        Backend.route("/member/memberfootprint/addFootprint", VideoRoutes::addFootprint);
        Backend.route("/fcmatrix/Matrix/getMatrixId", VideoRoutes::matrixId);
        Backend.route("/fcmatrix/Matrix/followMatrix", req -> follow(req, true));
        Backend.route("/fcmatrix/Matrix/cancelFollowMatrix", req -> follow(req, false));
    }

    static final String NO_TIME = "0000-00-00 00:00:00";
    static final String VIDEO_SCREEN = "com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity";
    static final String LIVE_SCREEN = "com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity";

    static JsonArray data(String file) {
        JsonElement e = Backend.store.data("video/" + file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static long num(JsonObject o, String name) {
        return LiveRoutes.num(o, name);
    }

    static String str(JsonObject o, String name) {
        return LiveRoutes.str(o, name);
    }

    /** A path on this server as a link; links with a scheme (http, rtmp) stay as they are. */
    static String link(Req req, String path) {
        return path == null || path.contains("://") ? path : Store.link(req.baseUrl, path);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The member the token names, else the one the member_id parameter names, else null. */
    static JsonObject member(Req req) {
        JsonObject m = req.userOrNull();
        if (m != null) return m;
        return LiveRoutes.find(Backend.store.list("members", "member/users.json"), "member_id", req.integer("member_id", 0));
    }

    static JsonObject memberOrLogin(Req req) {
        JsonObject m = member(req);
        if (m == null) throw new Req.NotLoggedIn();
        return m;
    }

    static String name(JsonObject m) {
        return LiveRoutes.name(m);
    }

    /** The video tab's channels; the audio tab's (it sends is_audio 1, the video tab none). */
    static Object channels(Req req) {
        return Json.ok(data(req.integer("is_audio", 0) == 1 ? "audio_channels.json" : "channels.json"));
    }

    /** Videos and audios together. */
    static JsonArray media() {
        JsonArray all = data("videos.json").deepCopy();
        all.addAll(data("audios.json"));
        return all;
    }

    static JsonObject mediaById(long id) {
        return LiveRoutes.find(media(), "video_id", id);
    }

    /**
     * A section's items: its videos and audios, then its albums (data/video/albums.json) as type 3 items.
     * A channel with sections (the waterfalls ask with the channel's id) has the items of its sections.
     */
    static JsonArray itemsOf(int plateId) {
        JsonArray out = new JsonArray();
        JsonElement plates = Backend.store.data("video/plates.json");
        if (plates != null && plates.isJsonObject() && plates.getAsJsonObject().has(String.valueOf(plateId))) {
            for (JsonElement s : plates.getAsJsonObject().getAsJsonArray(String.valueOf(plateId))) {
                out.addAll(itemsOf(s.getAsJsonObject().get("plate_id").getAsInt()));
            }
            return out;
        }
        for (JsonElement e : media()) {
            if (e.getAsJsonObject().get("plate_id").getAsInt() == plateId) out.add(e);
        }
        for (JsonElement e : data("albums.json")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "plate_id") != plateId) continue;
            JsonObject item = new JsonObject();
            item.addProperty("plate_id", plateId);
            item.addProperty("type", 3);
            item.addProperty("video_id", 0);
            item.add("theme_id", a.get("theme_id"));
            item.add("video_title", a.get("theme_name"));
            item.add("video_intro", a.get("description"));
            item.add("video_img", a.get("theme_img"));
            item.add("thumbnail", a.get("theme_img"));
            item.addProperty("information_count", albumItems((int) num(a, "theme_id")).size());
            out.add(item);
        }
        return out;
    }

    /** An item as the screens read it: links on this server, counters with what was kept, the member's like and star. */
    static JsonObject view(JsonObject item, Req req) {
        JsonObject o = item.deepCopy();
        for (String k : new String[]{"video_img", "thumbnail", "video_src", "share_url"}) {
            if (o.has(k)) o.addProperty(k, link(req, str(o, k)));
        }
        // an advert's pictures (SLIDE, BIGIMG)
        if (o.has("data") && o.get("data").isJsonArray()) {
            for (JsonElement ad : o.getAsJsonArray("data")) {
                ad.getAsJsonObject().addProperty("resource_url", link(req, str(ad.getAsJsonObject(), "resource_url")));
            }
        }
        long id = num(o, "video_id");
        if (id == 0) return o;
        JsonObject m = member(req);
        long likes = 0;
        long likeId = 0;
        for (JsonElement e : Backend.store.list("xm_video_likes")) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, "video_id") != id) continue;
            likes++;
            if (m != null && num(l, "member_id") == num(m, "member_id")) likeId = num(l, "id");
        }
        long scans = 0;
        long forwards = 0;
        for (JsonElement e : Backend.store.list("video_reports")) {
            JsonObject r = e.getAsJsonObject();
            if (num(r, "video_id") != id) continue;
            String path = str(r, "path").toLowerCase();
            if (path.endsWith("scanshortvideo") || "scan_num".equals(str(r, "type"))) scans++;
            if ("forward_num".equals(str(r, "type"))) forwards++;
        }
        count(o, "thumbs_up_num", likes);
        count(o, "scan_num", scans);
        count(o, "forward_num", forwards);
        int comments = visibleComments(id, -1).size();
        o.addProperty("comment_count", comments);
        o.addProperty("comment_num", comments);
        o.addProperty("like_id", likeId);
        JsonObject star = m == null ? null : star(m, "video_id", id);
        o.addProperty("star_id", star == null ? 0 : num(star, "star_id"));
        JsonObject matrix = LiveRoutes.find(data("matrixes.json"), "matrix_id", num(o, "matrix_id"));
        if (matrix != null) {
            o.add("matrix_name", matrix.get("matrix_name"));
            o.addProperty("matrix_logo", link(req, str(matrix, "matrix_logo")));
            o.addProperty("is_follow", m != null && follows(m, num(matrix, "matrix_id")) ? 1 : 0);
        }
        return o;
    }

    /** name = the data's count plus what was kept; name_front adds the shown default_name. */
    static void count(JsonObject o, String name, long kept) {
        long n = num(o, name) + kept;
        o.addProperty(name, n);
        o.addProperty(name + "_front", num(o, "default_" + name) + n);
    }

    static JsonArray views(JsonArray items, Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(view(e.getAsJsonObject(), req));
        return out;
    }

    /**
     * A channel's first page: its sections (video/plates.json under the channel's id, or the
     * channel itself as one "list" section), each with the first "limit" items of its plate.
     */
    static Object firstList(Req req) {
        int channelId = req.integer("plate_id", 0);
        JsonElement plates = Backend.store.data("video/plates.json");
        JsonArray sections = new JsonArray();
        if (plates != null && plates.isJsonObject() && plates.getAsJsonObject().has(String.valueOf(channelId))) {
            sections = plates.getAsJsonObject().getAsJsonArray(String.valueOf(channelId));
        } else {
            JsonObject own = new JsonObject();
            own.addProperty("plate_id", channelId);
            JsonObject conf = new JsonObject();
            conf.addProperty("style", "list");
            conf.addProperty("limit", "10");
            own.add("template_conf", conf);
            sections.add(own);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : sections) {
            JsonObject plate = e.getAsJsonObject().deepCopy();
            int limit = Integer.parseInt(plate.getAsJsonObject("template_conf").get("limit").getAsString());
            JsonArray items = itemsOf(plate.get("plate_id").getAsInt());
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(limit, items.size()); i++) first.add(view(items.get(i).getAsJsonObject(), req));
            plate.add("video_list", first);
            out.add(plate);
        }
        JsonObject answer = Json.ok(JsonNull.INSTANCE);
        answer.add("plate_list", out);
        return answer;
    }

    /** One page (index from 1, page_size) of a section's items; is_short=1 its short videos only. */
    static Object videoList(Req req) {
        JsonArray items = itemsOf(req.integer("plate_id", 0));
        if (req.integer("is_short", 0) == 1) items = shorts(items, 0);
        JsonObject page = NewsRoutes.page(items, req, "index", "page_size");
        page.add("list", views(page.getAsJsonArray("list"), req));
        return Json.ok(page);
    }

    static JsonArray shorts(JsonArray items, long matrixId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "is_short") == 1 && (matrixId <= 0 || num(o, "matrix_id") == matrixId)) out.add(o);
        }
        return out;
    }

    /** A page of the short videos (of matrix_id when given), as a plain list. */
    static Object shortVideos(Req req) {
        JsonArray items = shorts(media(), req.integer("matrix_id", 0));
        return Json.ok(views(Json.page(items, req, "index", "page_size", 10), req));
    }

    /** A video or audio with the other items of its section as related ones. */
    static Object details(Req req) {
        int id = req.integer("video_id", 0);
        JsonObject item = mediaById(id);
        if (item == null) return Json.fail(500, "视频不存在");
        JsonObject details = view(item, req);
        JsonArray about = new JsonArray();
        for (JsonElement e : itemsOf(item.get("plate_id").getAsInt())) {
            long other = num(e.getAsJsonObject(), "video_id");
            if (other != id && other != 0) about.add(view(e.getAsJsonObject(), req));
        }
        details.add("about_list", about);
        return Json.ok(details);
    }

    /** Counters: kept as sent. */
    static Object keep(Req req) {
        JsonObject sent = req.params.deepCopy();
        sent.addProperty("path", req.path);
        Backend.store.add("video_reports", sent);
        return Json.ok(JsonNull.INSTANCE);
    }

    /** What was sent, kept in the named list. */
    static Object kept(Req req, String list) {
        JsonObject sent = req.params.deepCopy();
        sent.addProperty("create_time", now());
        Backend.store.add(list, sent);
        return Json.ok(new JsonObject());
    }

    /** The member's like of a video (field video_id) or a comment (comment_id), or null. */
    static JsonObject likeOf(String field, long id, long memberId) {
        for (JsonElement e : Backend.store.list(field.equals("video_id") ? "xm_video_likes" : "xm_comment_likes")) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, field) == id && memberId != 0 && num(l, "member_id") == memberId) return l;
        }
        return null;
    }

    /** A like; with member 0 (likes open to all) each is a new one. Answers its like_id. */
    static Object addLike(Req req, String field) {
        long id = req.integer(field, 0);
        boolean video = field.equals("video_id");
        if (video ? mediaById(id) == null : comment(id) == null) return Json.fail(500, video ? "视频不存在" : "评论不存在");
        JsonObject m = video ? member(req) : memberOrLogin(req);
        long memberId = m == null ? 0 : num(m, "member_id");
        JsonObject like = likeOf(field, id, memberId);
        if (like == null) {
            like = new JsonObject();
            like.addProperty(field, id);
            like.addProperty("member_id", memberId);
            like = Backend.store.add(video ? "xm_video_likes" : "xm_comment_likes", like);
        }
        JsonObject data = new JsonObject();
        data.addProperty("like_id", String.valueOf(num(like, "id")));
        return Json.ok(data);
    }

    /** Takes a like back: by like_id, else the member's like of the video or comment. */
    static Object deleteLike(Req req, String field) {
        boolean video = field.equals("video_id");
        JsonObject m = video ? member(req) : memberOrLogin(req);
        long memberId = m == null ? 0 : num(m, "member_id");
        long likeId = req.integer("like_id", 0);
        String list = video ? "xm_video_likes" : "xm_comment_likes";
        for (Iterator<JsonElement> it = Backend.store.list(list).iterator(); it.hasNext(); ) {
            JsonObject l = it.next().getAsJsonObject();
            boolean mine = likeId != 0 ? num(l, "id") == likeId
                    : memberId != 0 && num(l, "member_id") == memberId && num(l, field) == req.integer(field, 0);
            if (mine) {
                it.remove();
                Backend.store.save(list);
                return Json.ok(new JsonArray());
            }
        }
        return Json.fail(500, "没有点赞");
    }

    /** The short video feed's like: a second tap takes it back. */
    static Object toggleLike(Req req) {
        JsonObject m = memberOrLogin(req);
        long id = req.integer("video_id", 0);
        if (mediaById(id) == null) return Json.fail(500, "视频不存在");
        JsonObject like = likeOf("video_id", id, num(m, "member_id"));
        if (like != null) {
            Backend.store.list("xm_video_likes").remove(like);
            Backend.store.save("xm_video_likes");
            return Json.ok("取消点赞成功", JsonNull.INSTANCE);
        }
        like = new JsonObject();
        like.addProperty("video_id", id);
        like.addProperty("member_id", num(m, "member_id"));
        Backend.store.add("xm_video_likes", like);
        return Json.ok("点赞成功", JsonNull.INSTANCE);
    }

    /** An album's items (videos and audios with its theme_id), in data order. */
    static JsonArray albumItems(int themeId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : media()) {
            if (themeId != 0 && num(e.getAsJsonObject(), "theme_id") == themeId) out.add(e);
        }
        return out;
    }

    static Object albumItems(Req req) {
        JsonArray items = albumItems(req.integer("theme_id", 0));
        JsonObject page = new JsonObject();
        page.add("data", views(Json.page(items, req, "index", "page_size", 10), req));
        page.addProperty("total", items.size());
        return Json.ok(page);
    }

    static Object album(Req req) {
        JsonObject a = LiveRoutes.find(data("albums.json"), "theme_id", req.integer("theme_id", 0));
        if (a == null) return Json.fail(500, "专辑不存在");
        a = Json.without(a, "plate_id");
        for (String k : new String[]{"theme_img", "share_img", "share_url"}) a.addProperty(k, link(req, str(a, k)));
        return Json.ok(a);
    }

    // --- comments (kept list xm_video_comments, seeded from data/video/comments.json) ---

    static JsonArray comments() {
        return Backend.store.list("xm_video_comments", "video/comments.json");
    }

    static JsonObject comment(long id) {
        return LiveRoutes.find(comments(), "id", id);
    }

    /** A video's published comments under pid (0 the first level), or all of them (pid -1). */
    static JsonArray visibleComments(long videoId, long pid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : comments()) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "video_id") == videoId && num(c, "status") == 1 && (pid < 0 || num(c, "pid") == pid)) out.add(c);
        }
        return out;
    }

    static JsonObject commentView(JsonObject c, Req req, long memberId) {
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", num(c, "id"));
        for (String k : new String[]{"video_id", "member_id", "member_nickname", "comment_content", "comment_time"}) o.add(k, c.get(k));
        o.addProperty("head_pic", link(req, str(c, "head_pic")));
        o.addProperty("child_count", visibleComments(num(c, "video_id"), num(c, "id")).size());
        long likes = 0;
        for (JsonElement e : Backend.store.list("xm_comment_likes")) {
            if (num(e.getAsJsonObject(), "comment_id") == num(c, "id")) likes++;
        }
        o.addProperty("like_count", likes);
        JsonObject like = likeOf("comment_id", num(c, "id"), memberId);
        o.addProperty("like_id", like == null ? 0 : num(like, "id"));
        return o;
    }

    /** First-level comments newest first, or a comment's answers oldest first: {list, total}. */
    static JsonObject commentPage(Req req, long pid) {
        long videoId = req.integer("video_id", 0);
        JsonArray found = visibleComments(videoId, pid);
        JsonArray ordered = new JsonArray();
        for (int i = 0; i < found.size(); i++) ordered.add(found.get(pid == 0 ? found.size() - 1 - i : i));
        long memberId = req.integer("login_member_id", req.integer("member_id", 0));
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.page(ordered, req, "index", "page_size", 10)) list.add(commentView(e.getAsJsonObject(), req, memberId));
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", pid == 0 ? visibleComments(videoId, -1).size() : found.size());
        return page;
    }

    /** The older list call: the comments under pid as the envelope's data, with total. */
    static Object commentList(Req req) {
        JsonObject page = commentPage(req, req.integer("pid", 0));
        JsonObject answer = Json.ok(page.get("list"));
        answer.add("total", page.get("total"));
        return answer;
    }

    /** A member's comment (pid: the comment it answers); an empty one is refused, one on a checked video waits. */
    static Object addComment(Req req) {
        JsonObject m = memberOrLogin(req);
        String content = req.str("comment_content").trim();
        if (content.isEmpty()) return Json.fail(400, "评论内容不能为空");
        JsonObject video = mediaById(req.integer("video_id", 0));
        if (video == null) return Json.fail(500, "视频不存在");
        if (video.has("is_comment") && num(video, "is_comment") != 1) return Json.fail(500, "该内容已关闭评论");
        long pid = req.integer("pid", 0);
        if (pid != 0 && comment(pid) == null) return Json.fail(500, "评论不存在");
        boolean checked = num(video, "is_check_comment") == 1;
        comments();
        JsonObject c = new JsonObject();
        c.addProperty("video_id", num(video, "video_id"));
        c.addProperty("pid", pid);
        c.addProperty("member_id", num(m, "member_id"));
        c.addProperty("member_nickname", name(m));
        c.addProperty("head_pic", str(m, "head_pic"));
        c.addProperty("comment_content", content);
        c.addProperty("comment_time", now());
        c.addProperty("status", checked ? 0 : 1);
        c = Backend.store.add("xm_video_comments", c);
        return Json.ok(checked ? "评论成功，审核后显示" : "评论成功", commentView(c, req, num(m, "member_id")));
    }

    /** Removes a comment with its answers. */
    static Object deleteComment(Req req) {
        long id = req.integer("comment_id", 0);
        if (comment(id) == null) return Json.fail(500, "评论不存在");
        for (Iterator<JsonElement> it = comments().iterator(); it.hasNext(); ) {
            JsonObject c = it.next().getAsJsonObject();
            if (num(c, "id") == id || num(c, "pid") == id) it.remove();
        }
        Backend.store.save("xm_video_comments");
        return Json.ok("删除成功", JsonNull.INSTANCE);
    }

    // --- collections and history: the member centre's lists member_stars and member_footprints ---

    static JsonArray stars() {
        return Backend.store.list("member_stars", "member/stars.json");
    }

    /** The member's collected video (field video_id), live (live_id) or news item (information_id), or null. */
    static JsonObject star(JsonObject m, String field, long id) {
        for (JsonElement e : stars()) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "member_code").equals(str(m, "member_code")) && s.has(field) && num(s, field) == id) return s;
        }
        return null;
    }

    /** The screen to reopen it: the class and its paramStr, as the user centre's lists open native items. */
    static String extend(String screen, String paramStr) {
        JsonObject info = new JsonObject();
        info.addProperty("native", true);
        info.addProperty("src", screen);
        info.addProperty("paramStr", paramStr);
        info.addProperty("wwwFolder", "");
        JsonObject extend = new JsonObject();
        extend.add("androidInfo", info);
        return extend.toString();
    }

    /** Keeps a collection in the member's 视频 list (type 2), a news item's (information_id) in 文章 (type 1); answers it again when already kept. */
    static JsonObject addStar(JsonObject m, String field, long id, String title, String pic, String screen, String paramStr) {
        JsonObject s = star(m, field, id);
        if (s != null) return s;
        long next = 0;
        for (JsonElement e : stars()) next = Math.max(next, num(e.getAsJsonObject(), "star_id"));
        s = new JsonObject();
        s.addProperty("star_id", next + 1);
        s.addProperty("member_code", str(m, "member_code"));
        s.addProperty("type", field.equals("information_id") ? 1 : 2);
        s.addProperty("title", title);
        s.addProperty("pic", pic);
        s.addProperty("extend", extend(screen, paramStr));
        s.addProperty("create_time", Store.now());
        s.addProperty(field, id);
        stars().add(s);
        Backend.store.save("member_stars");
        return s;
    }

    static Object addStar(Req req) {
        JsonObject m = memberOrLogin(req);
        JsonObject video = mediaById(req.integer("video_id", 0));
        if (video == null) return Json.fail(500, "视频不存在");
        JsonObject s = addStar(m, "video_id", num(video, "video_id"), str(video, "video_title"), str(video, "video_img"),
                req.str("src_path", VIDEO_SCREEN), req.str("star_info"));
        JsonObject data = new JsonObject();
        data.addProperty("star_id", String.valueOf(num(s, "star_id")));
        return Json.ok("收藏成功", data);
    }

    /** A visit to a video (app_id fcvideo) or a live (videoa01) in the member's history, the latest kept once. */
    static Object addFootprint(Req req) {
        JsonObject m = memberOrLogin(req);
        String screen = "videoa01".equals(req.str("app_id")) ? LIVE_SCREEN : VIDEO_SCREEN;
        addFootprint(m, req.str("title"), req.str("pic"), extend(screen, req.str("param_str")));
        return Json.ok(new JsonObject());
    }

    /** A visit in the member's history, reopened by extend; the latest of the same extend kept once. */
    static void addFootprint(JsonObject m, String title, String pic, String extend) {
        JsonArray list = Backend.store.list("member_footprints", "member/footprints.json");
        long next = 0;
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject f = it.next().getAsJsonObject();
            next = Math.max(next, num(f, "footprint_id"));
            if (str(f, "member_code").equals(str(m, "member_code")) && extend.equals(str(f, "extend"))) it.remove();
        }
        JsonObject f = new JsonObject();
        f.addProperty("footprint_id", next + 1);
        f.addProperty("member_code", str(m, "member_code"));
        f.addProperty("title", title);
        f.addProperty("pic", pic);
        f.addProperty("extend", extend);
        f.addProperty("create_time", Store.now());
        list.add(f);
        Backend.store.save("member_footprints");
    }

    // --- matrices (data/video/matrixes.json: matrix_id, matrix_name, matrix_logo, member_id) ---

    static Object matrixId(Req req) {
        JsonObject data = new JsonObject();
        JsonObject matrix = LiveRoutes.find(data("matrixes.json"), "member_id", req.integer("member_id", 0));
        data.addProperty("matrix_id", matrix == null || req.integer("member_id", 0) == 0 ? 0 : num(matrix, "matrix_id"));
        return Json.ok(data);
    }

    static boolean follows(JsonObject m, long matrixId) {
        for (JsonElement e : Backend.store.list("xm_matrix_follows")) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "member_id") == num(m, "member_id") && num(f, "matrix_id") == matrixId) return true;
        }
        return false;
    }

    static Object follow(Req req, boolean on) {
        JsonObject m = memberOrLogin(req);
        long matrixId = req.integer("matrix_id", 0);
        if (LiveRoutes.find(data("matrixes.json"), "matrix_id", matrixId) == null) return Json.fail(500, "号不存在");
        JsonArray list = Backend.store.list("xm_matrix_follows");
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject f = it.next().getAsJsonObject();
            if (num(f, "member_id") == num(m, "member_id") && num(f, "matrix_id") == matrixId) it.remove();
        }
        if (on) {
            JsonObject f = new JsonObject();
            f.addProperty("member_id", num(m, "member_id"));
            f.addProperty("matrix_id", matrixId);
            Backend.store.add("xm_matrix_follows", f);
        } else {
            Backend.store.save("xm_matrix_follows");
        }
        return Json.ok(on ? "关注成功" : "取消关注成功", JsonNull.INSTANCE);
    }
}
