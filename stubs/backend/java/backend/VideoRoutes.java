// Stands in for the app's backend server: the video module's paths (fcvideo/...: the video
// channels, a channel's sections with their first items, a section's items page by page, a
// video's details, its counters). Data files: data/video/*.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class VideoRoutes {

    static void register() {
        Backend.route("/fcvideo/Plate/plateList", req -> Json.ok(data("channels.json")));
        Backend.route("/fcvideo/Video/videoFirstList", VideoRoutes::firstList);
        Backend.route("/fcvideo/Video/videoList", VideoRoutes::videoList);
        Backend.route("/fcvideo/Video/videoInfo", VideoRoutes::details);
        for (String done : new String[]{"/fcvideo/Video/incVideoNum", "/fcvideo/Video/scanShortVideo",
                "/fcvideo/Video/likeVideo"}) {
            Backend.route(done, VideoRoutes::keep);
        }
    }

    static JsonArray data(String file) {
        JsonElement e = Backend.store.data("video/" + file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonArray itemsOf(int plateId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("videos.json")) {
            if (e.getAsJsonObject().get("plate_id").getAsInt() == plateId) out.add(e);
        }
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
            for (int i = 0; i < Math.min(limit, items.size()); i++) first.add(items.get(i));
            plate.add("video_list", first);
            out.add(plate);
        }
        JsonObject answer = Json.ok(JsonNull.INSTANCE);
        answer.add("plate_list", out);
        return answer;
    }

    /** One page (index from 1, page_size) of a section's items. */
    static Object videoList(Req req) {
        return Json.ok(NewsRoutes.page(itemsOf(req.integer("plate_id", 0)), req, "index", "page_size"));
    }

    /** A video with the other videos of its section as related ones. */
    static Object details(Req req) {
        int id = req.integer("video_id", 0);
        JsonObject item = NewsRoutes.byId(data("videos.json"), "video_id", id);
        if (item == null) return Json.fail(500, "视频不存在");
        JsonObject details = item.deepCopy();
        JsonArray about = new JsonArray();
        for (JsonElement e : itemsOf(item.get("plate_id").getAsInt())) {
            if (e.getAsJsonObject().get("video_id").getAsInt() != id) about.add(e);
        }
        details.add("about_list", about);
        return Json.ok(details);
    }

    /** Counters and likes: kept as sent. */
    static Object keep(Req req) {
        JsonObject sent = req.params.deepCopy();
        sent.addProperty("path", req.path);
        Backend.store.add("video_reports", sent);
        return Json.ok(JsonNull.INSTANCE);
    }
}
