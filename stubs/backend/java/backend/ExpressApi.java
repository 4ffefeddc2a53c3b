// Stands in for the parcel-tracking aggregator that the express module calls (showapi's envelope:
// showapi_res_code, showapi_res_error, showapi_res_body): the company list and the tracking records
// of one parcel, from data/express/companies.json and data/express/parcels.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, the company list and every tracking record come only from the fixed files
 * express/companies.json and express/parcels.json read through Backend.store, so a parcel number
 * missing from them answers flag false with an empty list, whereas the public showapi express
 * service looks parcels up with the carriers themselves.
 */
public class ExpressApi {

    static void register() {
        Backend.route("/64-20", ExpressApi::companies);
        Backend.route("/64-19", ExpressApi::track);
    }

    /** Companies whose name contains expName, page by page (maxSize a page). */
    static Object companies(Req req) {
        String name = req.str("expName");
        JsonArray found = new JsonArray();
        for (JsonElement e : array("express/companies.json")) {
            if (e.getAsJsonObject().get("expName").getAsString().contains(name)) found.add(e);
        }
        long size = Math.max(1, req.integer("maxSize", 20));
        long page = Math.max(1, req.integer("page", 1));
        JsonArray list = new JsonArray();
        for (long i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.add(found.get((int) i));
        JsonObject body = new JsonObject();
        body.addProperty("ret_code", 0);
        body.addProperty("allNum", found.size());
        body.addProperty("currentPage", page);
        body.add("expressList", list);
        return answer(body);
    }

    /**
     * The records of parcel nu of company com, newest first. An unknown company is an error; an
     * unknown number answers an empty list with flag false.
     */
    static Object track(Req req) {
        String com = req.str("com");
        String nu = req.str("nu").trim();
        JsonObject company = null;
        for (JsonElement e : array("express/companies.json")) {
            if (e.getAsJsonObject().get("simpleName").getAsString().equalsIgnoreCase(com)) company = e.getAsJsonObject();
        }
        if (company == null) return error("不支持的快递公司: " + com);
        if (nu.isEmpty()) return error("缺少快递单号");
        JsonObject body = new JsonObject();
        body.addProperty("ret_code", 0);
        body.addProperty("mailNo", nu);
        body.addProperty("expTextName", company.get("expName").getAsString());
        body.addProperty("expSpellName", company.get("simpleName").getAsString());
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : array("express/parcels.json")) {
            JsonObject parcel = e.getAsJsonObject();
            if (parcel.get("com").getAsString().equalsIgnoreCase(com) && parcel.get("nu").getAsString().equals(nu)) {
                for (JsonElement r : parcel.getAsJsonArray("data")) records.add(r.getAsJsonObject());
            }
        }
        records.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        JsonArray data = new JsonArray();
        for (JsonObject r : records) data.add(r);
        body.addProperty("flag", !records.isEmpty());
        body.addProperty("msg", records.isEmpty() ? "查询无结果，请确认单号" : "查询成功");
        body.add("data", data);
        return answer(body);
    }

    private static JsonArray array(String file) {
        JsonElement e = Backend.store.data(file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject answer(JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("showapi_res_code", 0);
        o.addProperty("showapi_res_error", "");
        o.add("showapi_res_body", body);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("showapi_res_code", -1);
        o.addProperty("showapi_res_error", message);
        o.add("showapi_res_body", new JsonObject());
        return o;
    }
}
