// Stands in for the app's backend server: the answer envelope {code, msg, data} that the app's
// TMResponse and callers read, and paging by page and size.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Json {

    public static JsonObject ok(JsonElement data) {
        return envelope(200, "success", data);
    }

    public static JsonObject ok(String msg, JsonElement data) {
        return envelope(200, msg, data);
    }

    public static JsonObject fail(int code, String msg) {
        return envelope(code, msg, JsonNull.INSTANCE);
    }

    public static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /**
     * One page of a list: page counts from 1, size defaults to defSize. The parameter names are
     * the caller's (page/size for most paths; some modules say index/page_size).
     */
    public static JsonArray page(JsonArray all, Req req, String pageName, String sizeName, int defSize) {
        int page = Math.max(1, req.integer(pageName, 1));
        int size = Math.max(1, req.integer(sizeName, defSize));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return out;
    }

    public static JsonArray page(JsonArray all, Req req) {
        return page(all, req, "page", "size", 10);
    }

    /** A copy of o without the named members. */
    public static JsonObject without(JsonObject o, String... names) {
        JsonObject copy = o.deepCopy();
        for (String n : names) copy.remove(n);
        return copy;
    }
}
