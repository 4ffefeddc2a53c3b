// Stands in for the web APIs of WeChat's and Weibo's open platforms that the app's sign-in asks
// after the platform's SDK answers (the base config's wechat_api_url and weibo_api_url point here):
// a WeChat code is exchanged for a token, the token for the account's profile; a Weibo uid gives
// its profile. Accounts: data/share/accounts.json; tokens given out are kept in sns_tokens.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public class SnsApi {

    static void register() {
        Backend.route("/sns/oauth2/access_token", SnsApi::wechatToken);
        Backend.route("/sns/userinfo", SnsApi::wechatUser);
        Backend.route("/2/users/show.json", SnsApi::weiboUser);
    }

    /** The account of data/share/accounts.json under platform whose field equals value, or null. */
    static JsonObject account(String platform, String field, String value) {
        JsonElement all = Backend.store.data("share/accounts.json");
        if (all == null || !all.getAsJsonObject().has(platform) || value.isEmpty()) return null;
        for (JsonElement e : all.getAsJsonObject().getAsJsonArray(platform)) {
            JsonObject a = e.getAsJsonObject();
            if (a.has(field) && value.equals(a.get(field).getAsString())) return a;
        }
        return null;
    }

    static JsonObject error(String codeName, int code, String msgName, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty(codeName, code);
        o.addProperty(msgName, msg);
        return o;
    }

    /** code: {access_token, expires_in, refresh_token, openid, scope, unionid}; an unknown code 40029. */
    static Object wechatToken(Req req) {
        JsonObject a = account("wechat", "code", req.str("code"));
        if (a == null) return error("errcode", 40029, "errmsg", "invalid code");
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("openid", a.get("openid").getAsString());
        Backend.store.add("sns_tokens", token);
        JsonObject o = new JsonObject();
        o.add("access_token", token.get("access_token"));
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.add("openid", a.get("openid"));
        o.addProperty("scope", "snsapi_userinfo");
        o.add("unionid", a.get("unionid"));
        return o;
    }

    /** access_token and openid: the profile (openid, nickname, sex, headimgurl, unionid); else 40001. */
    static Object wechatUser(Req req) {
        String token = req.str("access_token"), openid = req.str("openid");
        for (JsonElement e : Backend.store.list("sns_tokens")) {
            JsonObject t = e.getAsJsonObject();
            if (!token.equals(t.get("access_token").getAsString()) || !openid.equals(t.get("openid").getAsString())) continue;
            JsonObject a = account("wechat", "openid", openid);
            if (a == null) break;
            JsonObject o = Json.without(a, "code");
            if (o.has("headimgurl")) o.addProperty("headimgurl", Store.link(req.baseUrl, o.get("headimgurl").getAsString()));
            return o;
        }
        return error("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
    }

    /** uid (with an access_token): the profile (idstr, screen_name, avatar_hd, gender); else 21301 or 20003. */
    static Object weiboUser(Req req) {
        if (req.str("access_token").isEmpty()) return error("error_code", 21301, "error", "auth failed");
        JsonObject a = account("weibo", "idstr", req.str("uid"));
        if (a == null) return error("error_code", 20003, "error", "User does not exists!");
        JsonObject o = a.deepCopy();
        if (o.has("avatar_hd")) o.addProperty("avatar_hd", Store.link(req.baseUrl, o.get("avatar_hd").getAsString()));
        return o;
    }
}
