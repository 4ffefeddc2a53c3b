// Stands in for the app's backend server: the live room's paths (live/api/*: rooms, state, slide
// and recommended lists, comments, gifts and their spending, the contribution ranking, host and
// viewer cards, follow, report, online viewers and heartbeats, image-text items, goods, the
// co-host token; member/api/presents/config; fcinformation/AppConfig/getConf with the live SaaS
// domain, which is this server). Comments go on to the room over LiveSocket.
// Data files: data/live/*.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LiveRoutes {

    /** Viewers counted online: room id -> (device uuid -> last heartbeat, seconds). */
    private static final Map<Long, Map<String, Long>> ONLINE = new ConcurrentHashMap<>();
    /** A viewer is online for this long after a heartbeat. */
    private static final long ONLINE_SECONDS = 90;

    static void register() {
        Backend.route("/fcinformation/AppConfig/getConf", LiveRoutes::appConfig);
        Backend.route("/member/api/presents/config", req -> Json.ok(Backend.store.data("live/config.json")));
        Backend.route("/live/api/index/getLiveStatus", LiveRoutes::liveStatus);
        Backend.route("/live/api/index/liveList", LiveRoutes::liveList);
        Backend.route("/live/api/index/slideList", LiveRoutes::slideList);
        Backend.route("/live/api/index/comment", LiveRoutes::comments);
        Backend.route("/live/api/userlive/comment", LiveRoutes::addComment);
        Backend.route("/live/api/presents/list", req -> Json.ok(data("gifts.json")));
        Backend.route("/live/api/presents/spend", LiveRoutes::spend);
        Backend.route("/live/api/presents/spendSort", LiveRoutes::ranking);
        Backend.route("/live/api/presents/liverInfo", LiveRoutes::liverInfo);
        Backend.route("/live/api/presents/getMyInfo", LiveRoutes::myInfo);
        Backend.route("/live/api/presents/follow", LiveRoutes::follow);
        Backend.route("/live/api/presents/report", LiveRoutes::report);
        Backend.route("/live/api/index/imgtxt", LiveRoutes::imgTxt);
        Backend.route("/live/api/index/getLineUser", LiveRoutes::lineUsers);
        Backend.route("/live/api/index/hearts", LiveRoutes::heart);
        Backend.route("/live/api/userlive/getQnRoomToken", LiveRoutes::rtcToken);
        Backend.route("/live/api/index/liveGoods", LiveRoutes::goods);
        // paths that end in an id: live/api/index/{id}, index/addClick/{id}, presents/userInfo/{id}
        Backend.route("/live/*", LiveRoutes::byId);
        LiveSocket.start();
    }

    static JsonArray data(String file) {
        JsonElement e = Backend.store.data("live/" + file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsLong() : 0;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static JsonObject find(JsonArray all, String field, long value) {
        for (JsonElement e : all) {
            if (num(e.getAsJsonObject(), field) == value) return e.getAsJsonObject();
        }
        return null;
    }

    static long longParam(Req req, String name) {
        try {
            return Long.parseLong(req.str(name, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A page {data, total, last_page} of the list by page and limit. */
    static JsonObject page(JsonArray all, Req req) {
        int limit = Math.max(1, req.integer("limit", 10));
        JsonObject page = new JsonObject();
        page.add("data", Json.page(all, req, "page", "limit", 10));
        page.addProperty("total", all.size());
        page.addProperty("last_page", (all.size() + limit - 1) / limit);
        return page;
    }

    /** The app config of the live module: its SaaS server is this one. */
    static Object appConfig(Req req) {
        JsonObject config = new JsonObject();
        config.addProperty("saas_domain", req.baseUrl + "/");
        config.addProperty("access_key", "live-local-ak");
        JsonObject out = new JsonObject();
        out.addProperty("config_id", req.integer("config_id", 1));
        out.add("config_json", config);
        return Json.ok(out);
    }

    static Object byId(Req req) {
        String path = Backend.normalize(req.path);
        String last = path.substring(path.lastIndexOf('/') + 1);
        long id;
        try {
            id = Long.parseLong(last);
        } catch (NumberFormatException e) {
            return Json.fail(404, "no such path: " + req.path);
        }
        if (path.equals("live/api/index/" + last)) return room(req, id);
        if (path.equals("live/api/index/addclick/" + last)) return addClick(id);
        if (path.equals("live/api/presents/userinfo/" + last)) return userInfo(req, id);
        return Json.fail(404, "no such path: " + req.path);
    }

    /** A room's details (data/live/rooms.json), with its view count; its files as links here. */
    static Object room(Req req, long id) {
        JsonObject room = find(data("rooms.json"), "id", id);
        if (room == null) return Json.fail(404, "直播间不存在");
        room = room.deepCopy();
        room.addProperty("view_count", num(room, "view_count") + clicks(id));
        for (String k : new String[]{"live_cover", "liver_img", "share_url", "playback_url", "preview_url"}) {
            if (room.has(k)) room.addProperty(k, Store.link(req.baseUrl, str(room, k)));
        }
        if (room.has("liveStream")) {
            for (JsonElement e : room.getAsJsonArray("liveStream")) {
                JsonObject stream = e.getAsJsonObject().getAsJsonObject("stream");
                if (stream != null && stream.has("pull_rtmp")) stream.addProperty("pull_rtmp", Store.link(req.baseUrl, str(stream, "pull_rtmp")));
            }
        }
        return Json.ok(room);
    }

    static long clicks(long roomId) {
        long n = 0;
        for (JsonElement e : Backend.store.list("live_clicks")) {
            if (num(e.getAsJsonObject(), "live_id") == roomId) n++;
        }
        return n;
    }

    static Object liveStatus(Req req) {
        JsonObject room = find(data("rooms.json"), "id", longParam(req, "id"));
        if (room == null) return Json.fail(404, "直播间不存在");
        JsonObject out = new JsonObject();
        out.add("status", room.get("status"));
        return Json.ok(out);
    }

    /** A room as the lists show it. */
    static JsonObject brief(JsonObject room) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "live_cover", "status"}) {
            if (room.has(k)) o.add(k, room.get(k));
        }
        return o;
    }

    /** The recommended rooms: the ids given ("1,2"), or all. */
    static Object liveList(Req req) {
        String ids = "," + req.str("ids", "").replace(" ", "") + ",";
        JsonArray out = new JsonArray();
        for (JsonElement e : data("rooms.json")) {
            JsonObject room = e.getAsJsonObject();
            if (ids.equals(",,") || ids.contains("," + num(room, "id") + ",")) out.add(brief(room));
        }
        return Json.ok(page(out, req));
    }

    /** The rooms one slides through: those of the plate, or all. */
    static Object slideList(Req req) {
        long plateId = longParam(req, "plate_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : data("rooms.json")) {
            JsonObject room = e.getAsJsonObject();
            if (plateId == 0 || num(room, "plate_id") == plateId) out.add(brief(room));
        }
        return Json.ok(page(out, req));
    }

    static JsonArray roomComments(long roomId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Backend.store.list("live_comments", "live/comments.json")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "live_id") == roomId && num(c, "status") == 1) out.add(c);
        }
        return out;
    }

    /** A room's comments, oldest first ("up"). */
    static Object comments(Req req) {
        return Json.ok(page(roomComments(longParam(req, "live_id")), req));
    }

    /** A member's comment: kept and answered as kept (the app sends it on to the room). */
    static Object addComment(Req req) {
        JsonObject user = req.user();
        String content = req.str("content", "").trim();
        if (content.isEmpty()) return Json.fail(400, "评论内容不能为空");
        Backend.store.list("live_comments", "live/comments.json");
        JsonObject c = new JsonObject();
        c.addProperty("live_id", longParam(req, "id"));
        c.addProperty("user_name", name(user));
        c.addProperty("user_portrait", str(user, "head_pic"));
        c.addProperty("content", content);
        c.addProperty("status", 1);
        c.addProperty("is_admin", 0);
        c.addProperty("create_time", Store.now());
        JsonObject kept = Backend.store.add("live_comments", c);
        JsonObject out = kept.deepCopy();
        out.addProperty("id", String.valueOf(num(kept, "id")));
        return Json.ok(out);
    }

    static String name(JsonObject user) {
        String nick = str(user, "member_nickname");
        return nick.isEmpty() ? str(user, "member_name") : nick;
    }

    /** Buying a gift: there is no payment here, so no member has any balance to pay with. */
    static Object spend(Req req) {
        req.user();
        JsonObject gift = find(data("gifts.json"), "id", longParam(req, "presents_id"));
        if (gift == null) return Json.fail(404, "礼物不存在");
        return Json.fail(400, "余额不足，请先充值");
    }

    static Object ranking(Req req) {
        JsonElement all = Backend.store.data("live/ranking.json");
        String id = String.valueOf(longParam(req, "live_id"));
        JsonArray list = all != null && all.isJsonObject() && all.getAsJsonObject().has(id)
                ? all.getAsJsonObject().getAsJsonArray(id) : new JsonArray();
        JsonObject page = new JsonObject();
        page.add("data", Json.page(list, req, "page", "limit", 100));
        page.addProperty("total", list.size());
        return Json.ok(page);
    }

    static boolean follows(JsonObject user, long matrixId) {
        if (user == null) return false;
        for (JsonElement e : Backend.store.list("live_follows")) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "member_id") == num(user, "member_id") && num(f, "matrixid") == matrixId) return true;
        }
        return false;
    }

    /** A host's card (data/live/livers.json); is_follow for the member asking. */
    static Object liverInfo(Req req) {
        long matrixId = longParam(req, "matrixid");
        JsonObject liver = find(data("livers.json"), "matrixid", matrixId);
        if (liver == null) return Json.fail(404, "主播不存在");
        liver = liver.deepCopy();
        long fans = num(liver, "fans_num");
        for (JsonElement e : Backend.store.list("live_follows")) {
            if (num(e.getAsJsonObject(), "matrixid") == matrixId) fans++;
        }
        liver.addProperty("fans_num", fans);
        liver.addProperty("is_follow", follows(req.userOrNull(), matrixId) ? 1 : 0);
        return Json.ok(liver);
    }

    static JsonObject memberCard(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(m, "member_id"));
        o.addProperty("matrixid", 0);
        o.addProperty("nickname", name(m));
        o.addProperty("head_pic", str(m, "head_pic"));
        o.addProperty("balance", 0);
        o.addProperty("send_gxd", 0);
        o.addProperty("get_gxd", 0);
        o.addProperty("user_level", 1);
        return o;
    }

    /** The member's own card: no balance (nothing can be paid in). */
    static Object myInfo(Req req) {
        return Json.ok(memberCard(req.user()));
    }

    /** A viewer's card: a host when data/live/livers.json has that id, else a member. */
    static Object userInfo(Req req, long id) {
        JsonObject liver = find(data("livers.json"), "id", id);
        if (liver != null) return Json.ok(liver);
        for (JsonElement e : Backend.store.list("members", "member/users.json")) {
            if (num(e.getAsJsonObject(), "member_id") == id) return Json.ok(memberCard(e.getAsJsonObject()));
        }
        return Json.fail(404, "用户不存在");
    }

    /** status 1 follows the host, 0 stops. */
    static Object follow(Req req) {
        JsonObject user = req.user();
        long matrixId = longParam(req, "matrixid");
        JsonArray list = Backend.store.list("live_follows");
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject f = list.get(i).getAsJsonObject();
            if (num(f, "member_id") == num(user, "member_id") && num(f, "matrixid") == matrixId) list.remove(i);
        }
        if (req.integer("status", 1) == 1) {
            JsonObject f = new JsonObject();
            f.addProperty("member_id", num(user, "member_id"));
            f.addProperty("matrixid", matrixId);
            Backend.store.add("live_follows", f);
        } else {
            Backend.store.save("live_follows");
        }
        return Json.ok(new JsonObject());
    }

    static Object report(Req req) {
        JsonObject user = req.user();
        JsonObject r = new JsonObject();
        r.addProperty("member_id", num(user, "member_id"));
        r.addProperty("user_id", longParam(req, "user_id"));
        r.addProperty("create_time", Store.now());
        Backend.store.add("live_reports", r);
        return Json.ok(new JsonObject());
    }

    static Object imgTxt(Req req) {
        long id = longParam(req, "id");
        JsonArray out = new JsonArray();
        for (JsonElement e : data("imgtxt.json")) {
            if (num(e.getAsJsonObject(), "live_id") == id) out.add(e);
        }
        return Json.ok(page(out, req));
    }

    /** The viewers whose heartbeat is recent; members among them listed by name. */
    static Object lineUsers(Req req) {
        long roomId = longParam(req, "live_id");
        long now = Store.now();
        Map<String, Long> online = ONLINE.getOrDefault(roomId, new ConcurrentHashMap<>());
        online.values().removeIf(t -> now - t > ONLINE_SECONDS);
        JsonArray list = new JsonArray();
        for (JsonElement e : Backend.store.list("live_viewers")) {
            JsonObject v = e.getAsJsonObject();
            if (num(v, "live_id") == roomId && online.containsKey(str(v, "uuid")) && num(v, "uid") != 0) {
                list.add(Json.without(v, "live_id", "uuid", "id"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("list", Json.page(list, req, "page", "limit", 50));
        out.addProperty("online_num", online.size());
        return Json.ok(out);
    }

    /** A viewer's heartbeat: online for ONLINE_SECONDS; a member is remembered by device. */
    static Object heart(Req req) {
        long roomId = longParam(req, "live_id");
        String uuid = req.str("uuid", "");
        if (uuid.isEmpty()) return Json.fail(400, "uuid");
        ONLINE.computeIfAbsent(roomId, k -> new ConcurrentHashMap<>()).put(uuid, Store.now());
        JsonObject user = req.userOrNull();
        if (user != null) {
            JsonArray viewers = Backend.store.list("live_viewers");
            boolean known = false;
            for (JsonElement e : viewers) {
                JsonObject v = e.getAsJsonObject();
                known |= num(v, "live_id") == roomId && uuid.equals(str(v, "uuid"));
            }
            if (!known) {
                JsonObject v = new JsonObject();
                v.addProperty("live_id", roomId);
                v.addProperty("uuid", uuid);
                v.addProperty("uid", num(user, "member_id"));
                v.addProperty("name", name(user));
                v.addProperty("user_portrait", str(user, "head_pic"));
                v.addProperty("spend_gxd", req.integer("send_gxd", 0));
                Backend.store.add("live_viewers", v);
            }
        }
        return Json.ok(new JsonObject());
    }

    /** A view of a room: counted, and the id its heartbeats carry. */
    static Object addClick(long roomId) {
        JsonObject click = new JsonObject();
        click.addProperty("live_id", roomId);
        click.addProperty("time", Store.now());
        Backend.store.add("live_clicks", click);
        JsonObject out = new JsonObject();
        out.addProperty("request_id", UUID.randomUUID().toString());
        return Json.ok(out);
    }

    /** The co-host room's token for a member (the RTC service itself is not here). */
    static Object rtcToken(Req req) {
        JsonObject user = req.user();
        return Json.ok(new JsonPrimitive("room-" + longParam(req, "id") + "-" + num(user, "member_id")));
    }

    static Object goods(Req req) {
        long id = longParam(req, "live_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : data("goods.json")) {
            if (num(e.getAsJsonObject(), "live_id") == id) out.add(e);
        }
        return Json.ok(page(out, req));
    }
}
