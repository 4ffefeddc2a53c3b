// Stands in for the app's backend server: the start path's paths (app config with the navigation
// tabs, launch advert, home popups, install report, user-centre configs, update check, monitor log), uploads
// and the static files under data/files. Data files: data/app/*.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

public class AppApi {

    static void register() {
        Backend.route("/api/Appconf/getConfig", AppApi::getConfig);
        Backend.route("/member/Login/getStartConfig", AppApi::startConfig);
        Backend.route("/member/Login/getStartConfigNew", AppApi::startConfig);
        Backend.route("/Api/Popup/getPopupList", AppApi::popups);
        Backend.route("/api/Downloads/plus", AppApi::addDownload);
        Backend.route("/api/Configs/getConfigs", AppApi::getConfigs);
        Backend.route("/api/system/checkUpdateClient", AppApi::checkUpdate);
        Backend.route("/monitor/Monitorlog/addMonitorApplog", AppApi::monitorLog);
        Backend.route("/api/Upload/getUploadConfig", req -> Json.ok(Backend.store.data("app/upload_config.json")));
        Backend.route("/api/Upload/fileUpload", AppApi::fileUpload);
        Backend.route("/files/*", req -> file(new File(Backend.store.dataDir, "files"), req.path));
        Backend.route("/uploads/*", req -> file(Backend.store.uploadDir(), req.path));
    }

    /**
     * The app config that file_name names, from data/app/appconf/<file_name>: {config, content},
     * answered as it stands (no envelope: GetConfigService keeps it only when it has both keys).
     * An unknown name answers "[]", which the app takes as "no config".
     */
    static Object getConfig(Req req) {
        String name = req.str("file_name").replaceAll("[^A-Za-z0-9._-]", "");
        if (name.isEmpty() || name.startsWith(".")) return "[]";
        JsonElement config = Backend.store.data("app/appconf/" + name);
        if (config == null) config = Backend.store.data("app/appconf/" + name + ".json");
        return config == null ? "[]" : config;
    }

    /**
     * The launch advert now shown: the first of data/app/start_config.json with its files as
     * links on this server. With none, an empty file list (the app then clears its cache).
     */
    static Object startConfig(Req req) {
        JsonElement all = Backend.store.data("app/start_config.json");
        JsonObject advert;
        if (all != null && all.isJsonArray() && all.getAsJsonArray().size() > 0) {
            advert = all.getAsJsonArray().get(0).getAsJsonObject().deepCopy();
        } else {
            advert = new JsonObject();
            advert.addProperty("id", 0);
            advert.addProperty("adv_type", 0);
            advert.add("file_arr", new JsonArray());
        }
        JsonArray files = new JsonArray();
        for (JsonElement f : advert.getAsJsonArray("file_arr")) files.add(Store.link(req.baseUrl, f.getAsString()));
        advert.add("file_arr", files);
        return Json.ok(advert);
    }

    /**
     * The home popups of data/app/popups.json that have started, pictures as links on this server,
     * with the server's time in seconds: {list, currentTime}. Their end and show counts are the
     * app's to keep.
     */
    static Object popups(Req req) {
        JsonArray list = new JsonArray();
        JsonElement all = Backend.store.data("app/popups.json");
        long now = Store.now();
        if (all != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject popup = e.getAsJsonObject().deepCopy();
                if (popup.has("start_time") && popup.get("start_time").getAsLong() > now) continue;
                if (popup.has("image_url")) popup.addProperty("image_url", Store.link(req.baseUrl, popup.get("image_url").getAsString()));
                list.add(popup);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("currentTime", now);
        return Json.ok(data);
    }

    /** Counts an install report of the given client type and answers the count so far. */
    static Object addDownload(Req req) {
        String type = req.str("type", req.str("client_type", "androids"));
        JsonObject report = new JsonObject();
        report.addProperty("type", type);
        report.addProperty("device_no", req.str("device_no"));
        report.addProperty("create_time", Store.now());
        int count = 0;
        synchronized (Backend.store) {
            Backend.store.add("downloads", report);
            for (JsonElement e : Backend.store.list("downloads")) {
                if (type.equals(e.getAsJsonObject().get("type").getAsString())) count++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("count", count);
        return Json.ok(data);
    }

    /**
     * The user-centre switches of data/app/configs.json, as {data: [{key, value}]}. A value given
     * as an object in the file goes out as its JSON text, as the app parses it a second time
     * (appPlaster).
     */
    static Object getConfigs(Req req) {
        JsonArray list = new JsonArray();
        JsonElement all = Backend.store.data("app/configs.json");
        if (all != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonElement value = item.get("value");
                if (value != null && !value.isJsonPrimitive() && !value.isJsonNull()) item.addProperty("value", value.toString());
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("data", list);
        return Json.ok(data);
    }

    /**
     * The newest release of the client type from data/app/update.json; data is that release when
     * it is newer than the version sent, null otherwise.
     */
    static Object checkUpdate(Req req) {
        JsonElement all = Backend.store.data("app/update.json");
        String type = req.str("client_type", "Android");
        JsonElement release = all == null ? null : all.getAsJsonObject().get(type);
        if (release == null || !release.isJsonObject()
                || compareVersions(release.getAsJsonObject().get("version").getAsString(), req.str("version")) <= 0) {
            return Json.ok("已经是最新版本", JsonNull.INSTANCE);
        }
        JsonObject data = release.getAsJsonObject().deepCopy();
        if (data.has("update_url")) data.addProperty("update_url", Store.link(req.baseUrl, data.get("update_url").getAsString()));
        return Json.ok("发现新版本", data);
    }

    /** Compares dotted versions by their numbers: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    /** Keeps a monitor log entry the app sends and prints it. */
    static Object monitorLog(Req req) {
        JsonObject entry = req.params.deepCopy();
        entry.addProperty("receive_time", Store.now());
        Backend.store.add("monitor_logs", entry);
        Backend.log("monitor log: " + entry);
        JsonObject data = new JsonObject();
        data.add("id", entry.get("id"));
        return Json.ok(data);
    }

    /** Keeps the uploaded "file" part on disk and answers its link. */
    static Object fileUpload(Req req) throws Exception {
        Req.Upload upload = req.files.get("file");
        if (upload == null && !req.files.isEmpty()) upload = req.files.values().iterator().next();
        if (upload == null) return Json.fail(500, "没有上传文件");
        String path = Backend.store.keepUpload(upload.fileName, upload.bytes);
        JsonObject data = new JsonObject();
        data.addProperty("url", Store.link(req.baseUrl, path));
        return Json.ok("上传成功", data);
    }

    /** A file under dir, by the path after its first segment ("/files/a/b.png" gives a/b.png). */
    static Object file(File dir, String path) throws Exception {
        String rel = path.replaceFirst("^/+[^/]+/", "");
        File f = new File(dir, rel);
        if (rel.contains("..") || !f.isFile()) return new Backend.Reply(404, "text/plain", "not found".getBytes());
        String type = Files.probeContentType(f.toPath());
        return new Backend.Reply(200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }
}
