// Stands in for the app's backend server: members and login (register, password, SMS code and
// picture-code login, tokens, member info and its edits), and for the operations server's account
// calls (/v1/api/index.lua: its sign-in and the shop's side of an account cancellation). Data files:
// data/member/* (shop_accounts.json: a member's shop balance and open orders); kept lists: members
// (seeded from data/member/users.json), tokens and shop_tokens. SMS codes are printed to the log.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class MemberApi {

    private static final long CODE_SECONDS = 600;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Sent SMS codes and picture codes: key -> {code, time}. */
    private static final Map<String, String[]> SMS = new HashMap<>();
    private static final Map<String, String> PICTURE = new HashMap<>();
    /** Mobiles whose SMS code checkCode accepted, with the time. */
    private static final Map<String, Long> CHECKED = new HashMap<>();
    private static final String[] PRIVATE = {"password", "login_times", "deleted_time"};

    static void register() {
        SMS.clear();
        PICTURE.clear();
        CHECKED.clear();
        Backend.route("/member/login/memberLogin", MemberApi::login);
        Backend.route("/member/login/register", MemberApi::register);
        Backend.route("/member/member/sendMsg", req -> sendMsg(req, false));
        Backend.route("/member/member/sendMsgV2", req -> sendMsg(req, true));
        Backend.route("/member/login/getVerify", MemberApi::pictureCode);
        Backend.route("/member/member/getVerify", MemberApi::pictureCode);
        Backend.route("/member/member/checkCode", MemberApi::checkCode);
        Backend.route("/member/Member/getMemberInfo", MemberApi::memberInfo);
        Backend.route("/member/login/memberLogout", MemberApi::logout);
        Backend.route("/member/login/memberCancel", MemberApi::cancel);
        Backend.route("/member/member/updateMember", MemberApi::updateMember);
        Backend.route("/member/member/changeHeadPic", MemberApi::updateMember);
        Backend.route("/member/member/checkPass", MemberApi::checkPass);
        Backend.route("/member/member/updatePass", MemberApi::updatePass);
        Backend.route("/v1/api/index.lua", MemberApi::operations);
    }

    // ---- lookups shared with other modules ----

    /** The member that a login token names, or null. */
    public static JsonObject byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("tokens")) {
                JsonObject t = e.getAsJsonObject();
                if (token.equals(t.get("token").getAsString())) return byCode(t.get("member_code").getAsString());
            }
        }
        return null;
    }

    public static JsonObject byCode(String memberCode) {
        return find("member_code", memberCode);
    }

    /** The member's fields as the app reads them (TMUser), without the password. */
    public static JsonObject publicView(JsonObject member) {
        return Json.without(member, PRIVATE);
    }

    private static JsonObject members(String field, String value, boolean alsoName) {
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("members", "member/users.json")) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("deleted") && m.get("deleted").getAsInt() == 1) continue;
                if (value.equals(str(m, field)) || (alsoName && value.equals(str(m, "member_name")))) return m;
            }
        }
        return null;
    }

    private static JsonObject find(String field, String value) {
        return value == null || value.isEmpty() ? null : members(field, value, false);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- codes ----

    static Object sendMsg(Req req, boolean withPicture) {
        String mobile = req.str("mobile");
        if (!mobile.matches("1\\d{10}")) return Json.fail(500, "手机号格式不正确");
        if (withPicture && !pictureMatches(req)) return Json.fail(500, "图形验证码错误");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (SMS) {
            SMS.put(mobile, new String[]{code, String.valueOf(Store.now())});
        }
        Backend.log("SMS code for " + mobile + " (state " + req.str("state") + "): " + code);
        return Json.ok("验证码发送成功", null);
    }

    static boolean smsMatches(String mobile, String code) {
        synchronized (SMS) {
            String[] sent = SMS.get(mobile);
            return sent != null && !code.isEmpty() && sent[0].equals(code) && Store.now() - Long.parseLong(sent[1]) <= CODE_SECONDS;
        }
    }

    private static boolean pictureMatches(Req req) {
        synchronized (PICTURE) {
            String code = PICTURE.remove(req.str("round_verify"));
            return code != null && code.equalsIgnoreCase(req.str("verify"));
        }
    }

    /** A picture code for round_verify: four digits drawn as segments; printed to the log too. */
    static Object pictureCode(Req req) throws Exception {
        String key = req.str("round_verify");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        synchronized (PICTURE) {
            PICTURE.put(key, code);
        }
        Backend.log("picture code for " + key + ": " + code);
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 44);
        g.setColor(new java.awt.Color(0x1E3A8A));
        // Segments a..g of each digit: top, top right, bottom right, bottom, bottom left, top left, middle.
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] seg = {{0, 0, 16, 3}, {16, 0, 3, 18}, {16, 18, 3, 18}, {0, 33, 16, 3}, {0, 18, 3, 18}, {0, 0, 3, 18}, {0, 17, 16, 3}};
        for (int i = 0; i < 4; i++) {
            int mask = masks[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask >> s & 1) == 1) g.fillRect(12 + i * 27 + seg[s][0], 4 + seg[s][1], seg[s][2], seg[s][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Backend.Reply(200, "image/png", png.toByteArray());
    }

    static Object checkCode(Req req) {
        String mobile = req.str("mobile");
        if (!smsMatches(mobile, req.str("code"))) return Json.fail(500, "验证码错误");
        synchronized (CHECKED) {
            CHECKED.put(mobile, Store.now());
        }
        return Json.ok("验证通过", null);
    }

    // ---- register and login ----

    static Object register(Req req) {
        String mobile = req.str("mobile");
        String password = req.str("password");
        if (!mobile.matches("1\\d{10}")) return Json.fail(500, "手机号格式不正确");
        if (password.isEmpty()) return Json.fail(500, "请输入密码");
        if (!smsMatches(mobile, req.str("code"))) return Json.fail(500, "验证码错误");
        synchronized (Backend.store) {
            if (find("mobile", mobile) != null) return Json.fail(500, "该手机号已注册");
            return Json.ok("注册成功", publicView(create(req, mobile, password)));
        }
    }

    private static JsonObject create(Req req, String mobile, String password) {
        JsonObject m = new JsonObject();
        long now = Store.now();
        Backend.store.list("members", "member/users.json");
        m.addProperty("member_code", UUID.randomUUID().toString().replace("-", ""));
        m.addProperty("mobile", mobile);
        m.addProperty("password", password);
        m.addProperty("member_name", mobile);
        m.addProperty("member_nickname", "用户" + mobile.substring(mobile.length() - 4));
        m.addProperty("member_real_name", "");
        m.addProperty("head_pic", "");
        m.addProperty("sex", 0);
        m.addProperty("birthday", "");
        m.addProperty("email", "");
        m.addProperty("site_code", req.str("site_code"));
        m.addProperty("channel_sources", req.str("channel_sources"));
        m.addProperty("point", 0);
        m.addProperty("status", 1);
        m.addProperty("deleted", 0);
        m.addProperty("create_time", now);
        m.addProperty("login_times", 0);
        Backend.store.add("members", m);
        m.addProperty("member_id", m.get("id").getAsLong());
        Backend.store.save("members");
        return m;
    }

    /**
     * Password login (account or mobile with password), SMS login (mobile with code; an unknown
     * mobile becomes a new member) or both at once; a picture code is checked when one is sent.
     * Answers the member with a new token.
     */
    static Object login(Req req) {
        String account = req.str("mobile");
        String password = req.str("password");
        String code = req.str("code");
        if (!req.str("round_verify").isEmpty() && !pictureMatches(req)) return Json.fail(500, "图形验证码错误");
        if (account.isEmpty() || (password.isEmpty() && code.isEmpty())) return Json.fail(500, "请输入账号和密码或验证码");
        synchronized (Backend.store) {
            JsonObject m = members("mobile", account, true);
            if (!code.isEmpty()) {
                if (!smsMatches(account, code)) return Json.fail(500, "验证码错误");
                if (m == null && password.isEmpty()) m = create(req, account, "");
            }
            if (!password.isEmpty() && (m == null || !password.equals(str(m, "password")))) {
                return Json.fail(500, "账号或密码错误");
            }
            if (m.has("status") && m.get("status").getAsInt() != 1) return Json.fail(500, "账号已被禁用");
            int times = m.has("login_times") ? m.get("login_times").getAsInt() + 1 : 1;
            m.addProperty("login_times", times);
            m.addProperty("login_type", code.isEmpty() ? "password" : password.isEmpty() ? "code" : "double");
            JsonObject token = new JsonObject();
            token.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("member_code", str(m, "member_code"));
            token.addProperty("create_time", Store.now());
            Backend.store.add("tokens", token);
            Backend.store.save("members");
            JsonObject user = publicView(m);
            user.addProperty("token", token.get("token").getAsString());
            user.addProperty("is_first_login", times == 1);
            JsonElement config = Backend.store.data("member/config.json");
            if (config != null && config.getAsJsonObject().has("appname")) user.add("appName", config.getAsJsonObject().get("appname"));
            return Json.ok("登录成功", user);
        }
    }

    static Object logout(Req req) {
        String token = req.token();
        req.user();
        synchronized (Backend.store) {
            dropTokens("token", token);
        }
        return Json.ok("退出成功", null);
    }

    /** Account cancellation: the member is marked deleted and all its tokens end. */
    static Object cancel(Req req) {
        JsonObject m = req.user();
        synchronized (Backend.store) {
            m.addProperty("deleted", 1);
            m.addProperty("deleted_time", Store.now());
            dropTokens("member_code", str(m, "member_code"));
            Backend.store.save("members");
        }
        return Json.ok("注销成功", null);
    }

    private static void dropTokens(String field, String value) {
        dropTokens("tokens", field, value);
    }

    private static void dropTokens(String list, String field, String value) {
        for (Iterator<JsonElement> it = Backend.store.list(list).iterator(); it.hasNext(); ) {
            if (value.equals(str(it.next().getAsJsonObject(), field))) it.remove();
        }
        Backend.store.save(list);
    }

    // ---- the operations server's account calls: {error_code (22000 done), error_message, result} ----

    static Object operations(Req req) {
        String method = req.str("method");
        if (method.equals("user.anotherLoginV2")) return shopLogin(req);
        if (method.equals("user.userCancel")) return shopCancel(req);
        return shopAnswer(404, "no such method: " + method, null);
    }

    private static JsonObject shopAnswer(int code, String message, JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        if (result != null) o.add("result", result);
        return o;
    }

    /**
     * The member (member_id) signs in to the shop with the app's name and login_sign, the MD5 of
     * "member_id=..&member_from=<app_name>&user_name=<member_nickname>&login_time=..": a shop token
     * and its user_info {user_pic, point}.
     */
    static Object shopLogin(Req req) {
        String sign = Crypto.md5("member_id=" + req.str("member_id") + "&member_from=" + req.str("app_name")
                + "&user_name=" + req.str("member_nickname") + "&login_time=" + req.str("login_time"));
        if (!sign.equals(req.str("login_sign"))) return shopAnswer(22002, "签名错误", null);
        JsonElement config = Backend.store.data("member/config.json");
        String appName = config == null ? "" : str(config.getAsJsonObject(), "appname");
        if (!appName.equals(req.str("app_name"))) return shopAnswer(22002, "应用不存在", null);
        synchronized (Backend.store) {
            JsonObject m = find("member_id", req.str("member_id"));
            if (m == null) return shopAnswer(22002, "用户不存在", null);
            JsonObject token = new JsonObject();
            token.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("member_code", str(m, "member_code"));
            Backend.store.add("shop_tokens", token);
            JsonObject user = new JsonObject();
            user.addProperty("user_pic", str(m, "head_pic"));
            user.addProperty("point", str(m, "point"));
            JsonObject result = new JsonObject();
            result.add("token", token.get("token"));
            result.add("user_info", user);
            return shopAnswer(22000, "登录成功", result);
        }
    }

    /**
     * The shop's side of a cancellation for the member of the shop token: account_delete 1 when
     * its shop balance is 0, order_delete 1 when it has no open orders (data/member/shop_accounts.json
     * {member_id, balance, open_orders}; a member not there has neither). When both are 1 the shop
     * account ends with its tokens; an unknown token answers 22001.
     */
    static Object shopCancel(Req req) {
        synchronized (Backend.store) {
            JsonObject m = null;
            for (JsonElement e : Backend.store.list("shop_tokens")) {
                if (req.str("token").equals(str(e.getAsJsonObject(), "token"))) m = byCode(str(e.getAsJsonObject(), "member_code"));
            }
            if (m == null) return shopAnswer(22001, "请先登录", null);
            JsonObject account = new JsonObject();
            JsonElement accounts = Backend.store.data("member/shop_accounts.json");
            for (JsonElement e : accounts == null ? new com.google.gson.JsonArray() : accounts.getAsJsonArray()) {
                if (str(e.getAsJsonObject(), "member_id").equals(str(m, "member_id"))) account = e.getAsJsonObject();
            }
            JsonObject result = new JsonObject();
            result.addProperty("account_delete", account.has("balance") && account.get("balance").getAsDouble() != 0 ? 0 : 1);
            result.addProperty("order_delete", account.has("open_orders") && account.get("open_orders").getAsInt() != 0 ? 0 : 1);
            if (result.get("account_delete").getAsInt() == 1 && result.get("order_delete").getAsInt() == 1) {
                dropTokens("shop_tokens", "member_code", str(m, "member_code"));
            }
            return shopAnswer(22000, "ok", result);
        }
    }

    // ---- the logged-in member ----

    /** The member of the token, with the edit times, points and point rules the app reads. */
    static Object memberInfo(Req req) {
        JsonObject m = req.user();
        JsonObject info = publicView(m);
        for (String k : new String[]{"sex_edit_time", "birthday_edit_time", "mobile_edit_time", "wb_edit_time", "wx_edit_time", "qq_edit_time"}) {
            if (!info.has(k)) info.addProperty(k, 0);
        }
        info.addProperty("member_sn", str(m, "member_id"));
        info.addProperty("is_first_login", m.has("login_times") && m.get("login_times").getAsInt() <= 1);
        if (!info.has("is_certification")) info.addProperty("is_certification", 0);
        if (!info.has("other_info")) info.add("other_info", new JsonObject());
        JsonElement config = Backend.store.data("member/config.json");
        if (config != null && config.getAsJsonObject().has("point_config")) info.add("point_config", config.getAsJsonObject().get("point_config"));
        return Json.ok(info);
    }

    /** Profile edits (and the head picture): the fields sent replace the member's own. */
    static Object updateMember(Req req) {
        JsonObject m = req.user();
        if (!req.str("member_code").isEmpty() && !req.str("member_code").equals(str(m, "member_code"))) {
            return Json.fail(500, "只能修改自己的资料");
        }
        synchronized (Backend.store) {
            for (Map.Entry<String, JsonElement> e : req.params.entrySet()) {
                String k = e.getKey();
                if (k.matches("member_code|member_id|id|site_code|mobile|password|point|status|deleted|token|device_no|login_times|.*_edit_time")) continue;
                if (!e.getValue().equals(m.get(k))) {
                    m.add(k, e.getValue());
                    if (k.equals("sex") || k.equals("birthday")) m.addProperty(k + "_edit_time", Store.now());
                }
            }
            Backend.store.save("members");
        }
        return Json.ok("修改成功", publicView(m));
    }

    static Object checkPass(Req req) {
        JsonObject m = req.user();
        return str(m, "password").equals(req.str("password")) ? Json.ok("密码正确", null) : Json.fail(500, "密码错误");
    }

    /**
     * A new password for the member of the mobile sent (or of the token): allowed with that
     * mobile's SMS code, after checkCode accepted it lately, or for the logged-in member itself.
     */
    static Object updatePass(Req req) {
        String mobile = req.str("mobile");
        String password = req.str("password");
        JsonObject self = req.userOrNull();
        JsonObject m = mobile.isEmpty() ? self : find("mobile", mobile);
        if (m == null) return Json.fail(500, "该手机号未注册");
        if (password.isEmpty()) return Json.fail(500, "请输入密码");
        String code = req.str("code");
        boolean allowed;
        if (!code.isEmpty()) {
            allowed = smsMatches(str(m, "mobile"), code);
        } else {
            Long checked;
            synchronized (CHECKED) {
                checked = CHECKED.get(str(m, "mobile"));
            }
            allowed = m == self || (checked != null && Store.now() - checked <= CODE_SECONDS);
        }
        if (!allowed) return Json.fail(500, "验证码错误");
        synchronized (Backend.store) {
            m.addProperty("password", password);
            Backend.store.save("members");
        }
        return Json.ok("密码修改成功", null);
    }
}
