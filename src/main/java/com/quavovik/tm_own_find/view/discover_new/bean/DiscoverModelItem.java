/*
 * Holds one service entry from the recent-services reply, filled by setInfo from a Gson
 * JsonObject. Missing or null text fields become empty strings, and a missing id or form becomes
 * 0. A setInfo that completes never leaves param null. Before setInfo, every getter returns null
 * or 0.
 */
package com.quavovik.tm_own_find.view.discover_new.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * 一个服务（最近使用）：form 0 为网页 url，1 为原生页面 android_info，2 为小程序，参数 param
 */
public class DiscoverModelItem implements Serializable {
    private int id;
    private String modelName;
    private String imageUrl;
    private String url;
    private int form;
    private String androidInfo;
    private JsonObject param;

    /** 由接口返回的一项填入；param 可为对象或 JSON 文本 */
    public void setInfo(JsonObject info) {
        id = info.has("id") ? info.get("id").getAsInt() : 0;
        modelName = string(info, "model_name");
        imageUrl = string(info, "image_url");
        url = string(info, "url");
        form = info.has("form") ? info.get("form").getAsInt() : 0;
        androidInfo = string(info, "android_info");
        JsonElement p = info.get("param");
        if (p != null && p.isJsonObject()) {
            param = p.getAsJsonObject();
        } else if (p != null && p.isJsonPrimitive() && !p.getAsString().isEmpty()) {
            param = JsonParser.parseString(p.getAsString()).getAsJsonObject();
        } else {
            param = new JsonObject();
        }
    }

    private static String string(JsonObject info, String name) {
        JsonElement e = info.get(name);
        // A JSON null and an absent key both give "". A number comes back as its text, and an
        // object makes getAsString throw.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public int getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getForm() {
        return form;
    }

    public String getAndroidInfo() {
        return androidInfo;
    }

    public JsonObject getParam() {
        return param;
    }
}
