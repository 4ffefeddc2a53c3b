// Stands in for the app's backend server: the video module's live paths (live/Live, live/Comment,
// live/Graphic and their SaaS v2 twins under live/v2, which the module sends here as its saas
// domain): the live lists and channels, a live's details, likes and collections, its comments,
// the picture-and-text updates, the host's lives, creating one with its cover and starting or
// ending it, booking one; and the web pages the module opens (TV and radio lists, a live's page).
// Data files: data/video/lives.json, live_config.json, live_types.json, live_plates.json,
// live_comments.json, graphics.json, tv.json. The elive room's paths (live/api) are LiveRoutes'.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LiveXmRoutes {

    /** Viewers on a live's page: live id -> their device signs (liveInfo with a sign adds, quitLive removes). */
    private static final Map<Long, Set<String>> VIEWERS = new ConcurrentHashMap<>();

    static void register() {
        VIEWERS.clear();
        for (String v : new String[]{"/live/", "/live/v2/"}) {
            Backend.route(v + "Live/getPermission", LiveXmRoutes::permission);
            Backend.route(v + "Live/liveList", LiveXmRoutes::liveList);
            Backend.route(v + "Live/historyList", LiveXmRoutes::history);
            Backend.route(v + "Live/liveTypeList", LiveXmRoutes::types);
            Backend.route(v + "Live/createLive", LiveXmRoutes::create);
            Backend.route(v + "Live/openOffLive", LiveXmRoutes::openOff);
            Backend.route(v + "Live/subscribeCode", req -> MemberApi.sendMsg(req, false));
            Backend.route(v + "Live/subscribeLive", LiveXmRoutes::book);
            Backend.route(v + "Graphic/sendLiveImage", LiveXmRoutes::post);
            Backend.route(v + "Graphic/imageTextList", LiveXmRoutes::graphicList);
            Backend.route(v + "Graphic/delImageText", LiveXmRoutes::deleteGraphic);
            Backend.route(v + "Graphic/updateImageText", LiveXmRoutes::updateGraphic);
        }
        Backend.route("/live/Live/liveInfo", LiveXmRoutes::details);
        Backend.route("/live/Live/quitLive", LiveXmRoutes::quit);
        Backend.route("/live/Live/likeLive", LiveXmRoutes::like);
        Backend.route("/live/Live/starLive", LiveXmRoutes::star);
        Backend.route("/live/Live/featureList", LiveXmRoutes::features);
        Backend.route("/live/Comment/commentList", LiveXmRoutes::comments);
        Backend.route("/live/Comment/addComment", LiveXmRoutes::addComment);
        Backend.route("/live/Graphic/picLiveList", LiveXmRoutes::picLiveList);
        Backend.route("/live/v2/Graphic/getConfig", LiveXmRoutes::uploadConfig);
        Backend.route("/live/v2/Plate/plateList", req -> plates().getAsJsonArray("channels"));
        Backend.route("/live/v2/Plate/plateIndex", LiveXmRoutes::plateIndex);
        Backend.route("/live/v2/Plate/plateLiveMore", LiveXmRoutes::plateMore);
        Backend.route("/application/tvradio/h5/tvList.html", req -> stations(req, "tv", "电视", "gbList.html", "广播"));
        Backend.route("/application/tvradio/h5/gbList.html", req -> stations(req, "radio", "广播", "tvList.html", "电视"));
        Backend.route("/application/live/h5/detail.html", LiveXmRoutes::page);
    }

    static long num(JsonObject o, String name) {
        return LiveRoutes.num(o, name);
    }

    static String str(JsonObject o, String name) {
        return LiveRoutes.str(o, name);
    }

    static JsonObject config() {
        JsonElement e = Backend.store.data("video/live_config.json");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject plates() {
        JsonElement e = Backend.store.data("video/live_plates.json");
        JsonObject o = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        if (!o.has("channels")) o.add("channels", new JsonArray());
        if (!o.has("sections")) o.add("sections", new JsonObject());
        return o;
    }

    /** The lives of data/video/lives.json, then those hosts created (kept list xm_lives). */
    static JsonArray lives() {
        JsonArray all = VideoRoutes.data("lives.json").deepCopy();
        all.addAll(Backend.store.list("xm_lives"));
        return all;
    }

    static JsonObject live(long id) {
        return LiveRoutes.find(lives(), "id", id);
    }

    static LocalDateTime time(String text) {
        try {
            return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The host's last start (1) or end (2, 3 cut off) of the live, or -1. */
    static long hostState(long id) {
        long state = -1;
        for (JsonElement e : Backend.store.list("xm_live_states")) {
            if (num(e.getAsJsonObject(), "live_id") == id) state = num(e.getAsJsonObject(), "status");
        }
        return state;
    }

    /** 0 not started, 1 on air, 2 over: as the host started or ended it, else by its times. */
    static int phase(JsonObject l) {
        long state = hostState(num(l, "id"));
        if (state == 1) return 1;
        if (state == 2 || state == 3) return 2;
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = time(str(l, "start_time"));
        LocalDateTime end = time(str(l, "end_time"));
        if (start != null && now.isBefore(start)) return 0;
        return end != null && now.isAfter(end) ? 2 : 1;
    }

    static JsonArray liveComments() {
        return Backend.store.list("xm_live_comments", "video/live_comments.json");
    }

    static JsonArray commentsOf(long id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : liveComments()) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "live_id") == id && num(c, "status") == 1) out.add(c);
        }
        return out;
    }

    static long likes(long id) {
        long n = 0;
        for (JsonElement e : Backend.store.list("xm_live_likes")) {
            if (num(e.getAsJsonObject(), "live_id") == id) n++;
        }
        return n;
    }

    static JsonObject likeOf(long id, JsonObject m) {
        if (m == null) return null;
        for (JsonElement e : Backend.store.list("xm_live_likes")) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, "live_id") == id && num(l, "member_id") == num(m, "member_id")) return l;
        }
        return null;
    }

    static String typeName(long id) {
        JsonObject t = LiveRoutes.find(VideoRoutes.data("live_types.json"), "id", id);
        return t == null ? "" : str(t, "name");
    }

    static String pageUrl(Req req, long id) {
        return req.baseUrl + "/application/live/h5/detail.html?live_id=" + id;
    }

    /** A live as the lists and its page read it (LiveDetailsRes). */
    static JsonObject view(JsonObject l, Req req) {
        long id = num(l, "id");
        JsonObject m = VideoRoutes.member(req);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String k : new String[]{"title", "summary", "address", "start_time", "end_time", "show_type", "plate_id",
                "platelive_id", "open_subscribe", "is_count_down", "is_panorama"}) {
            o.add(k, l.has(k) ? l.get(k) : JsonNull.INSTANCE);
        }
        String start = str(l, "start_time");
        o.addProperty("human_hour", start.length() >= 16 ? start.substring(5, 16) : start);
        Set<String> viewers = VIEWERS.get(id);
        o.addProperty("online_count", num(l, "online_count") + (viewers == null ? 0 : viewers.size()));
        o.addProperty("commentable_count", commentsOf(id).size());
        o.addProperty("like_count", num(l, "like_count") + likes(id));
        JsonArray pictures = new JsonArray();
        JsonObject cover = new JsonObject();
        cover.addProperty("url", VideoRoutes.link(req, str(l, "cover")));
        pictures.add(cover);
        o.add("attchments", pictures);
        JsonObject station = l.has("station") ? l.getAsJsonObject("station").deepCopy() : new JsonObject();
        station.addProperty("logo", VideoRoutes.link(req, str(station, "logo")));
        o.add("station", station);
        JsonObject stream = new JsonObject();
        stream.add("start_time", o.get("start_time"));
        stream.add("end_time", o.get("end_time"));
        stream.addProperty("live_url", VideoRoutes.link(req, str(l, "live_url")));
        stream.addProperty("playback_url", VideoRoutes.link(req, str(l, "playback_url")));
        o.add("live", stream);
        JsonObject category = new JsonObject();
        category.addProperty("name", typeName(num(l, "category_id")));
        o.add("live_news_category", category);
        o.addProperty("live_status", phase(l));
        o.addProperty("h5_live_url", VideoRoutes.link(req, str(l, "h5_live_url")));
        o.addProperty("share_url", pageUrl(req, id));
        o.addProperty("preview_url", VideoRoutes.link(req, str(l, "preview_url")));
        JsonObject like = likeOf(id, m);
        o.addProperty("like_id", like == null ? 0 : num(like, "id"));
        JsonObject star = m == null ? null : VideoRoutes.star(m, "live_id", id);
        o.addProperty("start_id", star == null ? 0 : num(star, "star_id"));
        o.add("tab_configs", l.has("tab_configs") ? l.get("tab_configs") : config().get("tab_configs"));
        return o;
    }

    /** A live as the SaaS v2 lists read it (Live2Details): status 1 not started, 2 on air, 3 over. */
    static JsonObject view2(JsonObject l, Req req) {
        JsonObject v = view(l, req);
        JsonObject o = new JsonObject();
        o.addProperty("id", num(l, "id"));
        o.addProperty("status", phase(l) + 1);
        o.add("name", v.get("title"));
        o.add("subtitle", v.get("summary"));
        o.addProperty("category_id", num(l, "category_id"));
        o.addProperty("live_cover", v.getAsJsonArray("attchments").get(0).getAsJsonObject().get("url").getAsString());
        for (String k : new String[]{"start_time", "end_time", "is_panorama", "open_subscribe", "share_url", "show_type",
                "plate_id", "platelive_id"}) {
            o.add(k, v.get(k));
        }
        o.add("open_countdown", v.get("is_count_down"));
        o.add("view_count", v.get("online_count"));
        o.add("virtual_online_num", v.get("online_count"));
        o.add("favour_count", v.get("like_count"));
        o.add("comment_count", v.get("commentable_count"));
        o.add("preview_address", v.get("preview_url"));
        return o;
    }

    /** Whether the member (user_id) may host lives: one of live_config.json's hosts. */
    static boolean host(long memberId) {
        JsonArray hosts = config().has("hosts") ? config().getAsJsonArray("hosts") : new JsonArray();
        for (JsonElement e : hosts) if (e.getAsLong() == memberId && memberId != 0) return true;
        return false;
    }

    static JsonObject ret(boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ok);
        o.addProperty("msg", msg);
        return o;
    }

    static Object permission(Req req) {
        return host(req.integer("user_id", 0)) ? ret(true, "") : ret(false, "没有直播权限");
    }

    /** All lives (of plate_id when given), ten a page by index: {code, msg, data, total}. */
    static Object liveList(Req req) {
        long plateId = req.integer("plate_id", 0);
        JsonArray all = new JsonArray();
        for (JsonElement e : lives()) {
            if (plateId == 0 || num(e.getAsJsonObject(), "plate_id") == plateId) all.add(e);
        }
        JsonArray page = new JsonArray();
        for (JsonElement e : Json.page(all, req, "index", "page_size", 10)) page.add(view(e.getAsJsonObject(), req));
        JsonObject answer = Json.ok(page);
        answer.addProperty("total", all.size());
        return answer;
    }

    /** A live's page: the live itself, not in an envelope (404 when there is none); a sign counts a viewer. */
    static Object details(Req req) {
        long id = req.integer("live_id", 0);
        JsonObject l = live(id);
        if (l == null) return new Backend.Reply(404, "application/json; charset=utf-8",
                Json.fail(404, "直播不存在").toString().getBytes(StandardCharsets.UTF_8));
        if (!req.str("sign").isEmpty()) VIEWERS.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(req.str("sign"));
        return view(l, req);
    }

    static Object quit(Req req) {
        Set<String> viewers = VIEWERS.get((long) req.integer("live_id", 0));
        if (viewers != null) viewers.remove(req.str("sign"));
        return Json.ok(JsonNull.INSTANCE);
    }

    /** A like, or the member's like taken back (like: null); member 0 (likes open to all) always adds one. */
    static Object like(Req req) {
        long id = req.integer("live_id", 0);
        if (live(id) == null) return Json.fail(404, "直播不存在");
        JsonObject m = VideoRoutes.member(req);
        JsonObject answer = Json.ok(JsonNull.INSTANCE);
        JsonObject like = likeOf(id, m);
        if (like != null) {
            Backend.store.list("xm_live_likes").remove(like);
            Backend.store.save("xm_live_likes");
            answer.add("like", JsonNull.INSTANCE);
            return answer;
        }
        like = new JsonObject();
        like.addProperty("live_id", id);
        like.addProperty("member_id", m == null ? 0 : num(m, "member_id"));
        like = Backend.store.add("xm_live_likes", like);
        JsonObject out = new JsonObject();
        out.addProperty("like_id", num(like, "id"));
        answer.add("like", out);
        return answer;
    }

    /** Collects the live into the member's 视频 list, or takes it out again (star: null). */
    static Object star(Req req) {
        JsonObject m = VideoRoutes.memberOrLogin(req);
        long id = req.integer("live_id", 0);
        JsonObject l = live(id);
        if (l == null) return Json.fail(404, "直播不存在");
        JsonObject answer = Json.ok(JsonNull.INSTANCE);
        JsonObject s = VideoRoutes.star(m, "live_id", id);
        if (s != null) {
            VideoRoutes.stars().remove(s);
            Backend.store.save("member_stars");
            answer.add("star", JsonNull.INSTANCE);
            return answer;
        }
        s = VideoRoutes.addStar(m, "live_id", id, str(l, "title"), str(l, "cover"),
                req.str("src_path", VideoRoutes.LIVE_SCREEN), req.str("star_info"));
        JsonObject out = new JsonObject();
        out.addProperty("star_id", num(s, "star_id"));
        answer.add("star", out);
        return answer;
    }

    /** The lives a live's 现场 tab shows (its "features" ids): {code, msg, data: [{live_id, title, attchment: [{pic_url}]}]}. */
    static Object features(Req req) {
        JsonObject l = live(req.integer("live_id", 0));
        JsonArray out = new JsonArray();
        if (l != null && l.has("features")) {
            for (JsonElement id : l.getAsJsonArray("features")) {
                JsonObject f = live(id.getAsLong());
                if (f == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("live_id", num(f, "id"));
                o.add("title", f.get("title"));
                JsonObject pic = new JsonObject();
                pic.addProperty("pic_url", VideoRoutes.link(req, str(f, "cover")));
                JsonArray pics = new JsonArray();
                pics.add(pic);
                o.add("attchment", pics);
                out.add(o);
            }
        }
        return Json.ok(out);
    }

    /** A live's comments, newest first, by index and page_size: {code, msg, total, data: [{username, avatar, content}]}. */
    static Object comments(Req req) {
        JsonArray found = commentsOf(req.integer("live_id", 0));
        JsonArray newest = new JsonArray();
        for (int i = found.size() - 1; i >= 0; i--) newest.add(found.get(i));
        JsonArray page = new JsonArray();
        for (JsonElement e : Json.page(newest, req, "index", "page_size", 10)) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("username", c.get("username"));
            o.add("avatar", c.get("avatar"));
            o.add("content", c.get("content"));
            page.add(o);
        }
        JsonObject answer = Json.ok(page);
        answer.addProperty("total", found.size());
        return answer;
    }

    /** A comment on a live: {ret, msg}; when refused msg is JSON text {message}. */
    static Object addComment(Req req) {
        String content = req.str("content").trim();
        JsonObject refused = new JsonObject();
        if (content.isEmpty()) refused.addProperty("message", "评论内容不能为空");
        else if (live(req.integer("live_id", 0)) == null) refused.addProperty("message", "直播不存在");
        if (refused.has("message")) return ret(false, refused.toString());
        JsonObject m = VideoRoutes.memberOrLogin(req);
        liveComments();
        JsonObject c = new JsonObject();
        c.addProperty("live_id", req.integer("live_id", 0));
        c.addProperty("member_id", num(m, "member_id"));
        String name = req.str("member_name").trim();
        c.addProperty("username", name.isEmpty() ? VideoRoutes.name(m) : name);
        c.addProperty("avatar", req.str("head_pic", str(m, "head_pic")));
        c.addProperty("content", content);
        c.addProperty("status", 1);
        c.addProperty("create_time", VideoRoutes.now());
        Backend.store.add("xm_live_comments", c);
        return ret(true, "评论成功");
    }

    // --- the picture-and-text updates (kept list xm_graphics, seeded from data/video/graphics.json) ---

    static JsonArray graphics() {
        return Backend.store.list("xm_graphics", "video/graphics.json");
    }

    /** A live's updates, newest first. */
    static JsonArray graphicsOf(long liveId) {
        JsonArray out = new JsonArray();
        JsonArray all = graphics();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (num(all.get(i).getAsJsonObject(), "live_id") == liveId) out.add(all.get(i));
        }
        return out;
    }

    /** The contents with their pictures and videos as links on this server. */
    static JsonArray contents(JsonObject g, Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("content")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (num(c, "type") != 1) {
                JsonArray links = new JsonArray();
                for (JsonElement s : c.getAsJsonArray("content")) links.add(VideoRoutes.link(req, s.getAsString()));
                c.add("content", links);
            }
            out.add(c);
        }
        return out;
    }

    /** An update (GraphicInfo). */
    static JsonObject graphicView(JsonObject g, Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(g, "id"));
        o.add("user_name", g.get("user_name"));
        o.add("add_time", g.get("create_time"));
        o.add("create_time", g.get("create_time"));
        o.add("update_time", g.get("update_time"));
        o.add("content", contents(g, req));
        return o;
    }

    static Object graphicList(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.page(graphicsOf(req.integer("live_id", 0)), req, "index", "page_size", 10)) {
            list.add(graphicView(e.getAsJsonObject(), req));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Json.ok(data);
    }

    /**
     * The live page's picture news (PicLive): one row an update, its text, its first picture, its
     * video (news_type 2, else 1), its author and time.
     */
    static Object picLiveList(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.page(graphicsOf(req.integer("live_id", 0)), req, "index", "page_size", 10)) {
            JsonObject g = e.getAsJsonObject();
            StringBuilder text = new StringBuilder();
            String img = "";
            String video = "";
            for (JsonElement c : contents(g, req)) {
                JsonObject part = c.getAsJsonObject();
                for (JsonElement s : part.getAsJsonArray("content")) {
                    long type = num(part, "type");
                    if (type == 1) text.append(s.getAsString());
                    else if (type == 2 && img.isEmpty()) img = s.getAsString();
                    else if (type != 2 && video.isEmpty()) video = s.getAsString();
                }
            }
            JsonObject o = new JsonObject();
            o.add("compere", g.get("user_name"));
            o.addProperty("content", text.toString());
            o.addProperty("img", img);
            o.addProperty("url", video);
            o.add("time", g.get("create_time"));
            o.addProperty("news_type", video.isEmpty() ? 1 : 2);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Json.ok(data);
    }

    /** Whether a content list holds any text, picture or video. */
    static boolean hasContent(JsonElement content) {
        if (content == null || !content.isJsonArray()) return false;
        for (JsonElement c : content.getAsJsonArray()) {
            JsonElement parts = c.getAsJsonObject().get("content");
            if (parts != null && parts.isJsonArray()) {
                for (JsonElement s : parts.getAsJsonArray()) if (!s.isJsonNull() && !s.getAsString().trim().isEmpty()) return true;
            }
        }
        return false;
    }

    /** A host's update to a live (ImageRequest): kept, and listed first from then on. */
    static Object post(Req req) {
        long liveId = req.integer("live_id", 0);
        if (live(liveId) == null) return Json.fail(404, "直播不存在");
        JsonElement content = req.params.get("content");
        if (!hasContent(content)) return Json.fail(400, "发送内容为空");
        JsonObject m = VideoRoutes.member(req);
        graphics();
        JsonObject g = new JsonObject();
        g.addProperty("live_id", liveId);
        g.addProperty("member_id", m == null ? req.integer("member_id", 0) : num(m, "member_id"));
        g.addProperty("user_name", req.str("user_name", m == null ? "" : VideoRoutes.name(m)));
        g.addProperty("avatar", req.str("avatar"));
        g.addProperty("create_time", VideoRoutes.now());
        g.addProperty("update_time", VideoRoutes.NO_TIME);
        g.add("content", content.deepCopy());
        g = Backend.store.add("xm_graphics", g);
        return Json.ok("发送成功", graphicView(g, req));
    }

    /** The update the request names: imgtxt_id (v2) or id. */
    static JsonObject graphic(Req req) {
        return LiveRoutes.find(graphics(), "id", req.integer("imgtxt_id", req.integer("id", 0)));
    }

    static Object deleteGraphic(Req req) {
        JsonObject g = graphic(req);
        if (g == null) return Json.fail(404, "内容不存在");
        graphics().remove(g);
        Backend.store.save("xm_graphics");
        return Json.ok("删除成功", JsonNull.INSTANCE);
    }

    static Object updateGraphic(Req req) {
        JsonObject g = graphic(req);
        if (g == null) return Json.fail(404, "内容不存在");
        if (!hasContent(req.params.get("content"))) return Json.fail(400, "内容不能为空");
        g.add("content", req.params.get("content").deepCopy());
        g.addProperty("update_time", VideoRoutes.now());
        Backend.store.save("xm_graphics");
        return Json.ok("修改成功", JsonNull.INSTANCE);
    }

    /** The tenant's upload settings (live_config.json's upload_config; empty: the app's own uploader). */
    static Object uploadConfig(Req req) {
        JsonObject json = new JsonObject();
        json.add("upload_config", config().has("upload_config") ? config().get("upload_config") : new JsonObject());
        JsonObject tenant = new JsonObject();
        tenant.add("config_json", json);
        JsonObject data = new JsonObject();
        data.add("tenant_info", tenant);
        return Json.ok(data);
    }

    // --- the host's lives ---

    static Object types(Req req) {
        JsonObject o = ret(true, "");
        o.add("data", VideoRoutes.data("live_types.json"));
        return o;
    }

    /** The member's (user_id) lives, newest start first: {ret, data: {data: [History], total}}; status 0 waiting, 1 on air, 2 over, 3 cut off. */
    static Object history(Req req) {
        long user = req.integer("user_id", 0);
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement e : lives()) {
            if (user != 0 && num(e.getAsJsonObject(), "member_id") == user) mine.add(e.getAsJsonObject());
        }
        mine.sort((a, b) -> str(b, "start_time").compareTo(str(a, "start_time")));
        JsonArray all = new JsonArray();
        for (JsonObject l : mine) {
            JsonObject h = new JsonObject();
            long id = num(l, "id");
            h.addProperty("id", id);
            h.add("title", l.get("title"));
            h.add("start_time", l.get("start_time"));
            h.add("end_time", l.get("end_time"));
            h.addProperty("push_url", "rtmp://" + req.baseUrl.replaceFirst("^http://", "").replaceFirst(":\\d+$", "") + "/live/live_" + id);
            long state = hostState(id);
            h.addProperty("status", state >= 0 ? state : phase(l) == 2 ? 2 : 0);
            JsonObject cover = new JsonObject();
            cover.addProperty("url", VideoRoutes.link(req, str(l, "cover")));
            h.add("attachment", cover);
            all.add(h);
        }
        JsonObject page = new JsonObject();
        page.addProperty("code", 200);
        page.add("data", Json.page(all, req, "page", "page_size", 10));
        page.addProperty("total", all.size());
        JsonObject o = ret(true, "");
        o.add("data", page);
        return o;
    }

    /** "yyyy-MM-dd HH:mm" as the create screen sends it, with seconds. */
    static String seconds(String t) {
        return t.trim().length() == 16 ? t.trim() + ":00" : t.trim();
    }

    /** A host's new live (multipart: title, summary, times, place, category_id, the cover as fm_img): {ret, msg}. */
    static Object create(Req req) throws Exception {
        long user = req.integer("user_id", 0);
        if (!host(user)) return ret(false, "没有直播权限");
        String title = req.str("title").trim();
        String start = seconds(req.str("start_time"));
        String end = seconds(req.str("end_time"));
        Req.Upload cover = req.files.get("fm_img");
        if (title.isEmpty()) return ret(false, "请输入直播标题");
        if (cover == null || cover.bytes.length == 0) return ret(false, "请选择直播封面");
        if (time(start) == null || time(end) == null || !time(end).isAfter(time(start))) return ret(false, "结束时间不能早于开始时间");
        if (LiveRoutes.find(VideoRoutes.data("live_types.json"), "id", req.integer("category_id", 0)) == null) return ret(false, "请选择直播分类");
        long id = 0;
        for (JsonElement e : lives()) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        id++;
        JsonObject l = new JsonObject();
        l.addProperty("id", id);
        l.addProperty("title", title);
        l.addProperty("summary", req.str("summary").trim());
        l.addProperty("cover", Backend.store.keepUpload(cover.fileName, cover.bytes));
        l.addProperty("address", req.str("address"));
        l.addProperty("longitude", req.str("longitude"));
        l.addProperty("latitude", req.str("latitude"));
        JsonObject station = new JsonObject();
        station.addProperty("title", req.str("reporter").trim());
        station.addProperty("logo", "");
        l.add("station", station);
        l.addProperty("category_id", req.integer("category_id", 0));
        l.addProperty("start_time", start);
        l.addProperty("end_time", end);
        l.addProperty("live_url", "rtmp://" + req.baseUrl.replaceFirst("^http://", "").replaceFirst(":\\d+$", "") + "/live/live_" + id);
        l.addProperty("playback_url", "");
        l.addProperty("preview_url", "");
        l.addProperty("h5_live_url", "");
        l.addProperty("show_type", 0);
        l.addProperty("member_id", user);
        l.addProperty("site_code", req.str("channel_id"));
        Backend.store.list("xm_lives").add(l);
        Backend.store.save("xm_lives");
        return ret(true, "创建成功");
    }

    /** The host starts (status 1) or ends (2, or 3 when cut off) the push of a live of theirs. */
    static Object openOff(Req req) {
        long id = req.integer("live_id", 0);
        JsonObject l = live(id);
        if (l == null) return ret(false, "直播不存在");
        if (num(l, "member_id") != req.integer("member_id", 0)) return ret(false, "不是你的直播");
        int status = req.integer("status", 0);
        if (status < 1 || status > 3) return ret(false, "状态错误");
        JsonObject s = new JsonObject();
        s.addProperty("live_id", id);
        s.addProperty("status", status);
        s.addProperty("time", VideoRoutes.now());
        Backend.store.add("xm_live_states", s);
        return ret(true, status == 1 ? "直播已开始" : "直播已结束");
    }

    /** Books a live with the mobile and the SMS code subscribeCode sent to it. */
    static Object book(Req req) {
        long id = req.integer("live_id", 0);
        JsonObject l = live(id);
        if (l == null) return Json.fail(404, "直播不存在");
        if (phase(l) != 0) return Json.fail(400, "直播已开始，无需预约");
        String mobile = req.str("mobile");
        if (!MemberApi.smsMatches(mobile, req.str("code"))) return Json.fail(400, "验证码错误");
        for (JsonElement e : Backend.store.list("xm_live_bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "live_id") == id && mobile.equals(str(b, "mobile"))) return Json.ok("已预约", JsonNull.INSTANCE);
        }
        JsonObject b = new JsonObject();
        b.addProperty("live_id", id);
        b.addProperty("mobile", mobile);
        b.addProperty("create_time", VideoRoutes.now());
        Backend.store.add("xm_live_bookings", b);
        return Json.ok("预约成功", JsonNull.INSTANCE);
    }

    // --- SaaS v2 live channels (data/video/live_plates.json) ---

    /** A channel's sections: [{template, details: its first template_conf.limit lives}], bare. */
    static Object plateIndex(Req req) {
        JsonObject sections = plates().getAsJsonObject("sections");
        JsonArray out = new JsonArray();
        String plate = String.valueOf(req.integer("plate_id", 0));
        if (!sections.has(plate)) return out;
        for (JsonElement e : sections.getAsJsonArray(plate)) {
            JsonObject section = e.getAsJsonObject();
            JsonObject template = section.getAsJsonObject("template");
            int limit = Integer.parseInt(str(template.getAsJsonObject("template_conf"), "limit"));
            JsonArray details = new JsonArray();
            for (JsonElement id : section.getAsJsonArray("lives")) {
                JsonObject l = live(id.getAsLong());
                if (l != null && details.size() < limit) details.add(view2(l, req));
            }
            JsonObject o = new JsonObject();
            o.add("template", template);
            o.add("details", details);
            out.add(o);
        }
        return out;
    }

    /** A section's lives (plate_id: the template's id) a page at a time: {code, msg, data, total: pages}. */
    static Object plateMore(Req req) {
        JsonArray lives = new JsonArray();
        for (Map.Entry<String, JsonElement> plate : plates().getAsJsonObject("sections").entrySet()) {
            for (JsonElement e : plate.getValue().getAsJsonArray()) {
                JsonObject section = e.getAsJsonObject();
                if (num(section.getAsJsonObject("template"), "id") != req.integer("plate_id", 0)) continue;
                for (JsonElement id : section.getAsJsonArray("lives")) {
                    JsonObject l = live(id.getAsLong());
                    if (l != null) lives.add(view2(l, req));
                }
            }
        }
        int size = Math.max(1, req.integer("page_size", 10));
        JsonObject answer = Json.ok(Json.page(lives, req, "index", "page_size", 10));
        answer.addProperty("total", (lives.size() + size - 1) / size);
        return answer;
    }

    // --- web pages ---

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Backend.Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new Backend.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The TV or radio page: data/video/tv.json's stations of that kind, each a link to its stream that a tap plays
     * through the app's bridge (android.nativePlayVideo) where there is one; a link to the other list.
     */
    static Object stations(Req req, String kind, String title, String other, String otherTitle) {
        JsonElement e = Backend.store.data("video/tv.json");
        JsonArray list = e != null && e.isJsonObject() && e.getAsJsonObject().has(kind) ? e.getAsJsonObject().getAsJsonArray(kind) : new JsonArray();
        StringBuilder body = new StringBuilder("<h3>" + title + "</h3><ul>");
        for (JsonElement s : list) {
            JsonObject o = s.getAsJsonObject();
            body.append("<li><a href=\"").append(esc(VideoRoutes.link(req, str(o, "stream")))).append("\" data-name=\"").append(esc(str(o, "name")))
                    .append("\" onclick=\"if (window.android) { android.nativePlayVideo(this.href, this.dataset.name); return false; }\"><img src=\"")
                    .append(esc(VideoRoutes.link(req, str(o, "logo")))).append("\" width=\"48\">").append(esc(str(o, "name"))).append("</a></li>");
        }
        return html(title, body.append("</ul><p><a href=\"").append(other).append("\">").append(otherTitle).append("</a></p>").toString());
    }

    /** A live's web page: its title, state, times, summary and the stream it plays. */
    static Object page(Req req) {
        JsonObject l = live(req.integer("live_id", 0));
        if (l == null) return html("直播", "<p>直播不存在</p>");
        JsonObject v = view(l, req);
        String[] states = {"未开始", "直播中", "回放"};
        int phase = phase(l);
        String stream = phase == 2 ? v.getAsJsonObject("live").get("playback_url").getAsString() : v.getAsJsonObject("live").get("live_url").getAsString();
        String body = "<h3>" + esc(str(l, "title")) + "</h3><p>" + states[phase] + " " + esc(str(l, "start_time")) + " - "
                + esc(str(l, "end_time")) + "</p><p>" + esc(str(l, "summary")) + "</p>"
                + (phase == 0 || stream.isEmpty() ? "" : "<p><a href=\"" + esc(stream) + "\">观看</a></p>");
        return html(str(l, "title"), body);
    }
}
