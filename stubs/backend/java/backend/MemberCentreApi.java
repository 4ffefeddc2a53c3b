// Stands in for the app's backend server: the member module's user-centre paths (articles, push
// messages, daily sign-in with points, collections, history, delivery addresses, feedback, binding a
// mobile, real-name data, invitations, the page's adverts and layout, third-party accounts, the
// member's comments and push messages read or deleted), in the field names the user centre's
// screens read. Data: data/member/articles.json, messages.json, sign.json, invite.json,
// invite_units.json, adv.json, memberpage.json (optional); stars.json and footprints.json seed the
// kept lists member_stars and member_footprints; kept lists: member_signs, member_addresses,
// member_opinions, member_pushes; the member's comments are those of news_comments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MemberCentreApi {

    static void register() {
        Backend.route("/Member/Article/getPrivacyArticle", req -> article("privacy"));
        Backend.route("/Member/Article/getReliefArticle", req -> article("relief"));
        Backend.route("/Member/Article/getAboutUsArticle", req -> article("about_us"));
        Backend.route("/member/membermessagepush/messageList", MemberCentreApi::messages);
        Backend.route("/api/Jpush/getPushList", MemberCentreApi::pushes);
        Backend.route("/api/Jpush/readPush", req -> pushState(req, "is_read"));
        Backend.route("/api/Jpush/deletePush", req -> pushState(req, "is_delete"));
        Backend.route("/member/Membercomment/getCommentList", MemberCentreApi::comments);
        Backend.route("/member/Membercomment/deleteComment", MemberCentreApi::deleteComment);
        Backend.route("/member/Member/getMemberPointSign", req -> Json.ok(signState(req.user())));
        Backend.route("/member/Member/memberPointSign", MemberCentreApi::sign);
        Backend.route("/member/memberstar/countStarAndFootprint", MemberCentreApi::count);
        Backend.route("/Member/Memberstar/getStarList", MemberCentreApi::stars);
        // the video module names the collected video (video_id) instead of the star
        Backend.route("/member/Memberstar/deleteStar", req -> req.str("star_id").isEmpty() && !req.str("video_id").isEmpty()
                ? remove(req, "member_stars", "video_id", req.str("video_id"), null)
                : remove(req, "member_stars", "star_id", req.str("star_id"), null));
        Backend.route("/member/Memberstar/clearStar", req -> remove(req, "member_stars", "star_id", null, req.str("type")));
        Backend.route("/Member/Memberfootprint/getFootprintList", MemberCentreApi::footprints);
        Backend.route("/member/Memberfootprint/deleteFootprint", req -> remove(req, "member_footprints", "footprint_id", req.str("footprint_id"), null));
        Backend.route("/member/Memberfootprint/clearFootprint", req -> remove(req, "member_footprints", "footprint_id", null, null));
        Backend.route("/member/member/getShippingaddresslist", MemberCentreApi::addresses);
        Backend.route("/member/member/addEditaddress", MemberCentreApi::saveAddress);
        Backend.route("/member/member/addressStatus", MemberCentreApi::addressStatus);
        Backend.route("/Member/Memberopinion/addOpinionInfo", MemberCentreApi::opinion);
        Backend.route("/member/member/bindMobile", MemberCentreApi::bindMobile);
        Backend.route("/member/member/putCertificationdata", MemberCentreApi::certification);
        Backend.route("/api/Invite/getConfigs", MemberCentreApi::inviteConfigs);
        Backend.route("/api/Invite/getUnitInviteCode", MemberCentreApi::inviteUnits);
        Backend.route("/api/Invite/getMyinviteInfo", MemberCentreApi::myInvite);
        Backend.route("/api/Invite/addInvite", MemberCentreApi::addInvite);
        Backend.route("/member/adv/getAdvList", MemberCentreApi::advList);
        Backend.route("/api/Memberpage/getMemberpageOne", MemberCentreApi::memberPage);
        Backend.route("/Member/login/anotherLogin", req -> thirdLogin(req, false));
        Backend.route("/Member/login/anotherLoginV2", req -> thirdLogin(req, true));
        Backend.route("/Member/login/bindOtherLoginInfo", MemberCentreApi::bindOther);
        Backend.route("/Member/Login/cancelBindInfo", MemberCentreApi::cancelBind);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray data(String file) {
        JsonElement e = Backend.store.data("member/" + file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** An article {article (its title), content (HTML)} of data/member/articles.json. */
    static Object article(String key) {
        JsonElement all = Backend.store.data("member/articles.json");
        if (all == null || !all.getAsJsonObject().has(key)) return Json.fail(500, "文章不存在");
        return Json.ok(all.getAsJsonObject().get(key));
    }

    /** A page of pages: {total_page, list} (the history and collection screens read "totla_page"). */
    static JsonObject paged(List<JsonObject> items, Req req, String pageName, String totalName) {
        int size = Math.max(1, req.integer("page_size", 10));
        JsonArray all = new JsonArray();
        items.forEach(all::add);
        JsonObject data = new JsonObject();
        data.addProperty(totalName, (all.size() + size - 1) / size);
        data.addProperty("total", all.size());
        data.add("list", Json.page(all, req, pageName, "page_size", 10));
        return data;
    }

    /** The push messages of data/member/messages.json {push_id, title, content, push_time, url}, newest first as listed. */
    static Object messages(Req req) {
        return Json.ok(paged(pushesOf(req.userOrNull()), req, "page", "total_page"));
    }

    /** The push messages less those the member deleted, each with is_read (1 when the member read it). */
    static List<JsonObject> pushesOf(JsonObject member) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data("messages.json")) {
            JsonObject push = e.getAsJsonObject().deepCopy();
            JsonObject state = member == null ? null : pushStateOf(member, str(push, "push_id"));
            if (state != null && intOf(state, "is_delete") == 1) continue;
            push.addProperty("is_read", state == null ? 0 : intOf(state, "is_read"));
            list.add(push);
        }
        return list;
    }

    static JsonObject pushStateOf(JsonObject member, String pushId) {
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("member_pushes")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "member_code").equals(str(member, "member_code")) && str(o, "push_id").equals(pushId)) return o;
            }
        }
        return null;
    }

    static Object pushes(Req req) {
        return Json.ok(paged(pushesOf(req.user()), req, "page", "total_page"));
    }

    /** Marks the push messages push_id ("1,2") read (is_read) or deleted (is_delete) for the member. */
    static Object pushState(Req req, String flag) {
        JsonObject m = req.user();
        List<String> ids = Arrays.asList(req.str("push_id").split(","));
        int marked = 0;
        synchronized (Backend.store) {
            for (JsonObject push : pushesOf(m)) {
                if (!ids.contains(str(push, "push_id"))) continue;
                JsonObject state = pushStateOf(m, str(push, "push_id"));
                if (state == null) {
                    state = new JsonObject();
                    state.addProperty("member_code", str(m, "member_code"));
                    state.addProperty("push_id", str(push, "push_id"));
                    Backend.store.list("member_pushes").add(state);
                }
                state.addProperty(flag, 1);
                marked++;
            }
            Backend.store.save("member_pushes");
        }
        return marked > 0 ? Json.ok("操作成功", null) : Json.fail(500, "消息不存在");
    }

    // ---- the member's comments (those it made on news items, kept by the news paths) ----

    static List<JsonObject> commentsOf(JsonObject member) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("news_comments")) {
                if (str(e.getAsJsonObject(), "member_id").equals(str(member, "member_id"))) out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
        return out;
    }

    /** The member's comments, newest first, pages by index and page_size. */
    static Object comments(Req req) {
        return Json.ok(paged(commentsOf(req.user()), req, "index", "total_page"));
    }

    /** Removes the member's own comments comment_id ("1,2"). */
    static Object deleteComment(Req req) {
        List<String> ids = Arrays.asList(req.str("comment_id").split(","));
        int removed = 0;
        synchronized (Backend.store) {
            for (JsonObject c : commentsOf(req.user())) {
                if (ids.contains(str(c, "comment_id")) && Backend.store.list("news_comments").remove(c)) removed++;
            }
            Backend.store.save("news_comments");
        }
        return removed > 0 ? Json.ok("删除成功", null) : Json.fail(500, "没有可删除的评论");
    }

    // ---- daily sign-in ----

    /** The days the member signed, as yyyy-MM-dd. */
    static Set<String> signDays(String memberCode) {
        Set<String> days = new HashSet<>();
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("member_signs")) {
                if (memberCode.equals(str(e.getAsJsonObject(), "member_code"))) days.add(str(e.getAsJsonObject(), "date"));
            }
        }
        return days;
    }

    /**
     * The sign-in state as the screens read it: today_is_sign is true while today's sign-in is
     * still open (the button is enabled then), sign_num the days signed in a row, today_num the day
     * of the 7-day cycle plus one, loop the points of each cycle day, and sign, cycle_point,
     * extra_point, all_sign_point what the open (or today's) sign-in gives.
     */
    static JsonObject signState(JsonObject member) {
        JsonObject rules = Backend.store.data("member/sign.json").getAsJsonObject();
        Set<String> days = signDays(str(member, "member_code"));
        LocalDate today = LocalDate.now();
        boolean signedToday = days.contains(today.toString());
        int streak = 0;
        for (LocalDate d = signedToday ? today : today.minusDays(1); days.contains(d.toString()); d = d.minusDays(1)) streak++;
        int inCycle = signedToday ? (streak - 1) % 7 + 1 : streak % 7;
        int dayIndex = signedToday ? inCycle - 1 : inCycle;
        int base = rules.get("sign").getAsInt();
        JsonArray cycle = rules.getAsJsonArray("cycle");
        JsonArray loop = new JsonArray();
        for (JsonElement c : cycle) loop.add(base + c.getAsInt());
        int cyclePoint = cycle.get(dayIndex).getAsInt();
        String after = String.valueOf(signedToday ? streak : streak + 1);
        JsonObject extra = rules.getAsJsonObject("extra");
        int extraPoint = extra.has(after) ? extra.get(after).getAsInt() : 0;
        JsonObject s = new JsonObject();
        s.add("loop", loop);
        s.addProperty("sign_num", streak);
        s.addProperty("today_is_sign", !signedToday);
        s.addProperty("today_num", inCycle + 1);
        s.addProperty("sign", base);
        s.addProperty("cycle_point", cyclePoint);
        s.addProperty("extra_point", extraPoint);
        s.addProperty("all_sign_point", base + cyclePoint + extraPoint);
        s.add("rule", rules.get("rule"));
        return s;
    }

    /** Today's sign-in: kept once a day, its points added to the member's. */
    static Object sign(Req req) {
        JsonObject m = req.user();
        synchronized (Backend.store) {
            JsonObject state = signState(m);
            if (!state.get("today_is_sign").getAsBoolean()) return Json.fail(500, "今天已经签到过了");
            int points = state.get("all_sign_point").getAsInt();
            JsonObject s = new JsonObject();
            s.addProperty("member_code", str(m, "member_code"));
            s.addProperty("date", LocalDate.now().toString());
            s.addProperty("point", points);
            Backend.store.add("member_signs", s);
            m.addProperty("point", (m.has("point") ? m.get("point").getAsInt() : 0) + points);
            Backend.store.save("members");
            return Json.ok("签到成功", signState(m));
        }
    }

    // ---- collections and history ----

    /** The member's items of a kept list (of the type, when one is given), newest first. */
    static List<JsonObject> own(String list, String seed, JsonObject member, String type) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list(list, seed)) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "member_code").equals(str(member, "member_code")) && (type == null || str(o, "type").equals(type))) out.add(o);
            }
        }
        out.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return out;
    }

    static Object count(Req req) {
        JsonObject m = req.user();
        JsonObject data = new JsonObject();
        data.addProperty("starNum", own("member_stars", "member/stars.json", m, null).size());
        data.addProperty("footprintNum", own("member_footprints", "member/footprints.json", m, null).size());
        return Json.ok(data);
    }

    /** An item as the lists show it: its picture and its page (extend's androidInfo.src, or its paramStr's h5url) as links on this server. */
    static JsonObject view(JsonObject o, Req req, String... hidden) {
        JsonObject v = Json.without(o, hidden);
        v.addProperty("pic", Store.link(req.baseUrl, str(o, "pic")));
        if (!str(o, "extend").isEmpty()) {
            JsonObject extend = com.google.gson.JsonParser.parseString(str(o, "extend")).getAsJsonObject();
            JsonObject info = extend.getAsJsonObject("androidInfo");
            if (info != null && str(info, "src").startsWith("/")) info.addProperty("src", Store.link(req.baseUrl, str(info, "src")));
            JsonObject param = info == null || !str(info, "paramStr").startsWith("{") ? null : com.google.gson.JsonParser.parseString(str(info, "paramStr")).getAsJsonObject();
            if (param != null && str(param, "h5url").startsWith("/")) {
                param.addProperty("h5url", Store.link(req.baseUrl, str(param, "h5url")));
                info.addProperty("paramStr", param.toString());
            }
            v.addProperty("extend", extend.toString());
        }
        return v;
    }

    /** Collections of a type (1 articles, 2 videos), pages by index and page_size. */
    static Object stars(Req req) {
        JsonObject m = req.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : own("member_stars", "member/stars.json", m, req.str("type", "1"))) list.add(view(o, req, "member_code", "type"));
        return Json.ok(paged(list, req, "index", "totla_page"));
    }

    /** History, pages by index and page_size, with the days its page covers (time_list). */
    static Object footprints(Req req) {
        JsonObject m = req.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : own("member_footprints", "member/footprints.json", m, null)) list.add(view(o, req, "member_code"));
        JsonObject data = paged(list, req, "index", "totla_page");
        Set<String> seen = new HashSet<>();
        JsonArray times = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("list")) {
            String day = java.time.Instant.ofEpochSecond(e.getAsJsonObject().get("create_time").getAsLong())
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString();
            if (seen.add(day)) times.add(day);
        }
        data.add("time_list", times);
        return Json.ok(data);
    }

    /** Removes the member's items whose ids are listed ("1,2"), or all of them (of the type, when given). */
    static Object remove(Req req, String list, String idName, String ids, String type) {
        JsonObject m = req.user();
        Set<String> chosen = ids == null ? null : new HashSet<>(Arrays.asList(ids.split(",")));
        String seed = list.equals("member_stars") ? "member/stars.json" : "member/footprints.json";
        int removed = 0;
        synchronized (Backend.store) {
            for (Iterator<JsonElement> it = Backend.store.list(list, seed).iterator(); it.hasNext(); ) {
                JsonObject o = it.next().getAsJsonObject();
                if (!str(o, "member_code").equals(str(m, "member_code"))) continue;
                if (chosen != null && !chosen.contains(str(o, idName))) continue;
                if (type != null && !type.isEmpty() && !str(o, "type").equals(type)) continue;
                it.remove();
                removed++;
            }
            Backend.store.save(list);
        }
        return removed > 0 || chosen == null ? Json.ok("删除成功", null) : Json.fail(500, "没有可删除的记录");
    }

    // ---- delivery addresses ----

    static List<JsonObject> addressesOf(JsonObject member) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Backend.store.list("member_addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "member_code").equals(str(member, "member_code")) && a.get("status").getAsInt() == 1) out.add(a);
        }
        return out;
    }

    /** The member's addresses, the default first. */
    static Object addresses(Req req) {
        JsonObject m = req.user();
        JsonArray list = new JsonArray();
        synchronized (Backend.store) {
            List<JsonObject> own = addressesOf(m);
            own.sort((a, b) -> b.get("is_default").getAsInt() - a.get("is_default").getAsInt());
            for (JsonObject a : own) list.add(Json.without(a, "member_code", "status"));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Json.ok(data);
    }

    /** A new address (no id) or an edit of one of the member's; a default one makes the others plain. */
    static Object saveAddress(Req req) {
        JsonObject m = req.user();
        if (req.str("real_name").trim().isEmpty() || req.str("mobile").trim().isEmpty() || req.str("details").trim().isEmpty()) {
            return Json.fail(500, "请填写收货人、手机号和详细地址");
        }
        synchronized (Backend.store) {
            List<JsonObject> own = addressesOf(m);
            JsonObject a = null;
            if (!req.str("id").isEmpty()) {
                for (JsonObject o : own) if (str(o, "id").equals(req.str("id"))) a = o;
                if (a == null) return Json.fail(500, "地址不存在");
            }
            boolean isNew = a == null;
            if (isNew) {
                a = new JsonObject();
                a.addProperty("member_code", str(m, "member_code"));
                a.addProperty("status", 1);
            }
            for (String k : new String[]{"real_name", "mobile", "country", "province", "city", "district", "details"}) a.addProperty(k, req.str(k));
            int isDefault = req.integer("is_default", 0) == 1 || own.isEmpty() ? 1 : 0;
            if (isDefault == 1) for (JsonObject o : own) o.addProperty("is_default", 0);
            a.addProperty("is_default", isDefault);
            if (isNew) {
                Backend.store.add("member_addresses", a);
            }
            Backend.store.save("member_addresses");
            return Json.ok("保存成功", Json.without(a, "member_code", "status"));
        }
    }

    /** status 0 deletes one of the member's addresses. */
    static Object addressStatus(Req req) {
        JsonObject m = req.user();
        synchronized (Backend.store) {
            for (JsonObject a : addressesOf(m)) {
                if (str(a, "id").equals(req.str("id"))) {
                    a.addProperty("status", req.integer("status", 0));
                    Backend.store.save("member_addresses");
                    return Json.ok("操作成功", null);
                }
            }
        }
        return Json.fail(500, "地址不存在");
    }

    static Object opinion(Req req) {
        JsonObject m = req.user();
        String message = req.str("message").trim();
        if (message.isEmpty()) return Json.fail(500, "请输入反馈内容");
        JsonObject o = new JsonObject();
        o.addProperty("member_code", str(m, "member_code"));
        o.addProperty("message", message);
        o.addProperty("create_time", Store.now());
        Backend.store.add("member_opinions", o);
        return Json.ok("提交成功", null);
    }

    /**
     * Binds a mobile (proved by its SMS code) to the member of the token or, before a login (after
     * a third-party sign-in), of member_code; answers {member_info, token, appname} with a new token.
     */
    static Object bindMobile(Req req) {
        String mobile = req.str("mobile");
        if (!mobile.matches("1\\d{10}")) return Json.fail(500, "手机号格式不正确");
        if (!MemberApi.smsMatches(mobile, req.str("code"))) return Json.fail(500, "验证码错误");
        JsonObject m = req.userOrNull();
        if (m == null) m = MemberApi.byCode(req.str("member_code"));
        if (m == null) return Json.fail(500, "用户不存在");
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("members", "member/users.json")) {
                JsonObject o = e.getAsJsonObject();
                if (o != m && mobile.equals(str(o, "mobile")) && !(o.has("deleted") && o.get("deleted").getAsInt() == 1)) {
                    return Json.fail(500, "该手机号已绑定其他账号");
                }
            }
            m.addProperty("mobile", mobile);
            m.addProperty("mobile_edit_time", Store.now());
            Backend.store.save("members");
            JsonObject data = signedIn(m);
            return Json.ok("绑定成功", data);
        }
    }

    /** A new login token for the member: {member_info, token, appname}, as the login screens read it. */
    static JsonObject signedIn(JsonObject m) {
        JsonObject token = new JsonObject();
        token.addProperty("token", java.util.UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("member_code", str(m, "member_code"));
        token.addProperty("create_time", Store.now());
        Backend.store.add("tokens", token);
        JsonObject data = new JsonObject();
        data.add("member_info", MemberApi.publicView(m));
        data.add("token", token.get("token"));
        JsonElement config = Backend.store.data("member/config.json");
        if (config != null && config.getAsJsonObject().has("appname")) data.add("appname", config.getAsJsonObject().get("appname"));
        return data;
    }

    /** Real-name data with both ID pictures: kept on the member, waiting for review (is_certification 2). */
    static Object certification(Req req) {
        JsonObject m = req.user();
        for (String k : new String[]{"member_real_name", "pic_idcard_z", "pic_idcard_f"}) {
            if (req.str(k).trim().isEmpty()) return Json.fail(500, "请填写完整的认证资料");
        }
        synchronized (Backend.store) {
            for (String k : new String[]{"member_real_name", "idcard_number", "pic_idcard_z", "pic_idcard_f"}) m.addProperty(k, req.str(k).trim());
            m.addProperty("is_certification", 2);
            Backend.store.save("members");
        }
        return Json.ok("提交成功", null);
    }

    // ---- invitations ----

    /** The invite page's settings {content, kagezo_unit, point, background_url_self} of data/member/invite.json. */
    static Object inviteConfigs(Req req) {
        JsonObject data = new JsonObject();
        JsonElement config = Backend.store.data("member/invite.json");
        data.add("data", config != null ? config : new JsonObject());
        return Json.ok(data);
    }

    /** The units of data/member/invite_units.json {unit_name, invitec_code} whose name has unit_name. */
    static Object inviteUnits(Req req) {
        String name = req.str("unit_name").trim();
        JsonArray list = new JsonArray();
        for (JsonElement e : data("invite_units.json")) {
            if (str(e.getAsJsonObject(), "unit_name").contains(name)) list.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Json.ok(data);
    }

    static int intOf(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }

    /** The member's bound codes (0: none), its own code (member_id) and how many members it invited. */
    static Object myInvite(Req req) {
        JsonObject m = req.user();
        int invited = 0;
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("members", "member/users.json")) {
                if (intOf(e.getAsJsonObject(), "invitep_code") == intOf(m, "member_id")) invited++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("invitep_code", intOf(m, "invitep_code"));
        data.addProperty("invitec_code", intOf(m, "invitec_code"));
        data.addProperty("invite_num", invited);
        data.addProperty("member_id", intOf(m, "member_id"));
        return Json.ok(data);
    }

    /**
     * Binds an inviter's code (another member's member_id; the inviter gets the settings' points)
     * and/or a unit's code, each once.
     */
    static Object addInvite(Req req) {
        JsonObject m = req.user();
        String person = req.str("invitep_code").trim();
        String unit = req.str("invitec_code").trim();
        if (person.isEmpty() && unit.isEmpty()) return Json.fail(500, "请输入邀请码");
        synchronized (Backend.store) {
            JsonObject inviter = null;
            if (!person.isEmpty()) {
                if (intOf(m, "invitep_code") != 0) return Json.fail(500, "已填写过邀请码");
                for (JsonElement e : Backend.store.list("members", "member/users.json")) {
                    if (str(e.getAsJsonObject(), "member_id").equals(person)) inviter = e.getAsJsonObject();
                }
                if (inviter == null) return Json.fail(500, "邀请码不存在");
                if (inviter == m) return Json.fail(500, "不能填写自己的邀请码");
            }
            if (!unit.isEmpty()) {
                if (intOf(m, "invitec_code") != 0) return Json.fail(500, "已填写过单位邀请码");
                boolean known = false;
                for (JsonElement e : data("invite_units.json")) known |= str(e.getAsJsonObject(), "invitec_code").equals(unit);
                if (!known) return Json.fail(500, "单位邀请码不存在");
                m.addProperty("invitec_code", Integer.parseInt(unit));
            }
            if (inviter != null) {
                m.addProperty("invitep_code", Integer.parseInt(person));
                JsonElement config = Backend.store.data("member/invite.json");
                int points = config != null ? intOf(config.getAsJsonObject(), "point") : 0;
                inviter.addProperty("point", intOf(inviter, "point") + points);
            }
            Backend.store.save("members");
        }
        return Json.ok("提交成功", null);
    }

    // ---- the user centre's page ----

    /** The user centre's adverts of data/member/adv.json {id, image, url, form, android_info}, pictures as links. */
    static Object advList(Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("adv.json")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("image", Store.link(req.baseUrl, str(a, "image")));
            out.add(a);
        }
        return Json.ok(out);
    }

    /**
     * The user centre's layout: data/member/memberpage.json (the list of sections the style pages
     * read) sent as the JSON text "value"; without that file, "[]" (the default page).
     */
    static Object memberPage(Req req) {
        JsonElement page = Backend.store.data("member/memberpage.json");
        if (page == null) return "[]";
        JsonObject data = new JsonObject();
        data.addProperty("value", page.toString());
        return Json.ok(data);
    }

    // ---- third-party accounts ----

    /** The member's field for a login type (1 QQ, 2 WeChat, 3 Weibo), holding that account's openid. */
    static String platform(int type) {
        return type == 1 ? "qq" : type == 2 ? "wx" : type == 3 ? "wb" : null;
    }

    static JsonObject byOpenid(String key, String openid) {
        for (JsonElement e : Backend.store.list("members", "member/users.json")) {
            JsonObject o = e.getAsJsonObject();
            if (openid.equals(str(o, key)) && intOf(o, "deleted") != 1) return o;
        }
        return null;
    }

    /** Puts the account on the member: its openid, its nickname under other_info, the time. */
    static void attach(JsonObject m, String key, String openid, String nickname) {
        m.addProperty(key, openid);
        JsonObject others = m.has("other_info") && m.get("other_info").isJsonObject() ? m.getAsJsonObject("other_info") : new JsonObject();
        JsonObject account = new JsonObject();
        account.addProperty("nick_name", nickname);
        others.add(key, account);
        m.add("other_info", others);
        m.addProperty(key + "_edit_time", Store.now());
    }

    /** A new member signed in with a third-party account (and a mobile, when one is given). */
    static JsonObject newMember(Req req, String mobile) {
        JsonObject m = new JsonObject();
        m.addProperty("member_code", java.util.UUID.randomUUID().toString().replace("-", ""));
        m.addProperty("mobile", mobile);
        m.addProperty("member_name", mobile.isEmpty() ? req.str("member_nickname") : mobile);
        m.addProperty("member_nickname", req.str("member_nickname"));
        m.addProperty("member_real_name", "");
        m.addProperty("head_pic", req.str("head_pic"));
        m.addProperty("sex", req.integer("sex", 0));
        m.addProperty("site_code", req.str("site_code"));
        m.addProperty("channel_sources", req.str("channel_sources"));
        m.addProperty("point", 0);
        m.addProperty("status", 1);
        m.addProperty("deleted", 0);
        m.addProperty("create_time", Store.now());
        m.addProperty("login_times", 0);
        Backend.store.add("members", m);
        m.addProperty("member_id", m.get("id").getAsLong());
        return m;
    }

    /**
     * Signs in with a third-party account (type and its openid: wxopenid, qqopenid or wbopenid).
     * Its member signs in; an unknown account becomes a new member (anotherLogin) or, when a mobile
     * is asked for (anotherLoginV2), 510 until a mobile and its SMS code come along: the account then
     * joins that mobile's member (511 when that member has another account of the type) or a new one.
     */
    static Object thirdLogin(Req req, boolean mobileAsked) {
        String key = platform(req.integer("type", 0));
        if (key == null) return Json.fail(500, "登录类型错误");
        String openid = req.str(key + "openid", req.str("uid"));
        if (openid.isEmpty()) return Json.fail(500, "缺少第三方账号");
        synchronized (Backend.store) {
            JsonObject m = byOpenid(key, openid);
            if (m == null && mobileAsked) {
                String mobile = req.str("mobile");
                if (mobile.isEmpty()) return Json.fail(510, "请绑定手机号");
                if (!MemberApi.smsMatches(mobile, req.str("code"))) return Json.fail(500, "验证码错误");
                for (JsonElement e : Backend.store.list("members", "member/users.json")) {
                    JsonObject o = e.getAsJsonObject();
                    if (mobile.equals(str(o, "mobile")) && intOf(o, "deleted") != 1) m = o;
                }
                if (m != null && !str(m, key).isEmpty()) return Json.fail(511, "该手机号已绑定其他账号");
                if (m == null) m = newMember(req, mobile);
                attach(m, key, openid, req.str("member_nickname"));
            } else if (m == null) {
                m = newMember(req, "");
                attach(m, key, openid, req.str("member_nickname"));
            }
            if (intOf(m, "status") != 1) return Json.fail(500, "账号已被禁用");
            m.addProperty("login_times", intOf(m, "login_times") + 1);
            Backend.store.save("members");
            JsonObject data = signedIn(m);
            data.getAsJsonObject("member_info").addProperty("is_first_login", intOf(m, "login_times") == 1);
            return Json.ok("登录成功", data);
        }
    }

    /** Binds a third-party account to the logged-in member; one bound to another member is refused. */
    static Object bindOther(Req req) {
        JsonObject m = req.user();
        String key = platform(req.integer("type", 0));
        if (key == null) return Json.fail(500, "绑定类型错误");
        String openid = req.str(key + "openid", req.str("uid"));
        if (openid.isEmpty()) return Json.fail(500, "缺少第三方账号");
        synchronized (Backend.store) {
            JsonObject other = byOpenid(key, openid);
            if (other != null && other != m) return Json.fail(500, "该账号已绑定其他用户");
            attach(m, key, openid, req.str("member_nickname"));
            Backend.store.save("members");
        }
        return Json.ok("绑定成功", MemberApi.publicView(m));
    }

    /** Unbinds the logged-in member's account of a type. */
    static Object cancelBind(Req req) {
        JsonObject m = req.user();
        String key = platform(req.integer("type", 0));
        if (key == null) return Json.fail(500, "解绑类型错误");
        synchronized (Backend.store) {
            m.remove(key);
            if (m.has("other_info") && m.get("other_info").isJsonObject()) m.getAsJsonObject("other_info").remove(key);
            Backend.store.save("members");
        }
        return Json.ok("解绑成功", null);
    }
}
