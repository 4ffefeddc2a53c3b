// Stands in for the app's backend server: the discover module's paths (fcfind/...): the service
// plates of a discover page (tm_discover), and the advanced discover layout, its weather (by
// LbsRoutes), banner switch and a member's recently used services (tm_own_find).
// Data files: data/discover/*.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DiscoverRoutes {

    static void register() {
        Backend.route("/fcfind/Api/getIndex", DiscoverRoutes::plates);
        Backend.route("/fcfind/Advanced/getLayoutInfo", DiscoverRoutes::layout);
        Backend.route("/fcfind/Advanced/getWeather", LbsRoutes::weatherNear);
        Backend.route("/fcfind/Advanced/getBannerShow", req -> Json.ok(Backend.store.data("discover/banner_show.json")));
        Backend.route("/fcfind/Advanced/getHistoryApp", DiscoverRoutes::history);
        Backend.route("/fcfind/Advanced/setHistoryApp", DiscoverRoutes::setHistory);
    }

    static JsonObject object(String file) {
        JsonElement e = Backend.store.data("discover/" + file);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /**
     * The plates of data/discover/plates.json under the page's plate_id, each with its services;
     * a service's url and img given as a path are links on this server.
     */
    static Object plates(Req req) {
        JsonObject all = object("plates.json");
        String id = String.valueOf(req.integer("plate_id", 0));
        JsonArray plates = all.has(id) ? all.getAsJsonArray(id).deepCopy() : new JsonArray();
        for (JsonElement plate : plates) {
            JsonElement services = plate.getAsJsonObject().get("service_list");
            if (services == null || !services.isJsonArray()) continue;
            for (JsonElement e : services.getAsJsonArray()) {
                JsonObject service = e.getAsJsonObject();
                for (String name : new String[]{"url", "img"}) {
                    if (service.has(name) && service.get(name).getAsString().startsWith("/")) {
                        service.addProperty(name, Store.link(req.baseUrl, service.get(name).getAsString()));
                    }
                }
            }
        }
        return Json.ok(plates);
    }

    /**
     * A page of data/discover/layouts.json by page_id ("" is the first page): {id, type, param},
     * param being the page's component list as JSON text, as the server keeps it.
     */
    static Object layout(Req req) {
        JsonObject all = object("layouts.json");
        String id = req.str("page_id", "");
        if (id.isEmpty() && all.size() > 0) id = all.keySet().iterator().next();
        if (!all.has(id)) return Json.fail(500, "页面不存在");
        JsonObject page = all.getAsJsonObject(id);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.add("type", page.get("type"));
        out.addProperty("param", page.get("components").toString());
        return Json.ok(out);
    }

    /** The member's recently used services, most recent first, from the ids setHistoryApp kept. */
    static Object history(Req req) {
        JsonObject services = object("services.json");
        String memberId = String.valueOf(req.integer("member_id", 0));
        JsonArray out = new JsonArray();
        for (JsonElement e : Backend.store.list("discover_history")) {
            JsonObject h = e.getAsJsonObject();
            if (!memberId.equals(h.get("member_id").getAsString())) continue;
            for (String appId : h.get("history").getAsString().split(",")) {
                if (services.has(appId)) out.add(services.get(appId));
            }
        }
        return Json.ok(out);
    }

    /** Keeps a member's ids ("3,7,9"), replacing the ones kept before. */
    static Object setHistory(Req req) {
        JsonArray kept = Backend.store.list("discover_history");
        String memberId = String.valueOf(req.integer("member_id", 0));
        for (int i = kept.size() - 1; i >= 0; i--) {
            if (memberId.equals(kept.get(i).getAsJsonObject().get("member_id").getAsString())) kept.remove(i);
        }
        JsonObject h = new JsonObject();
        h.addProperty("member_id", memberId);
        h.addProperty("history", req.str("history", ""));
        Backend.store.add("discover_history", h);
        return Json.ok(new JsonObject());
    }
}
