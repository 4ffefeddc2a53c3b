// Stands in for the app's backend server: its content (JSON data files a user edits, read afresh
// on every request) and what the app sends (named lists kept in memory and, when a store folder
// is set, saved there as <name>.json), with uploaded files kept on disk.
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Store {

    final File dataDir;
    final File saveDir;
    private final Map<String, JsonArray> lists = new HashMap<>();

    Store(File dataDir, File saveDir) {
        this.dataDir = dataDir;
        this.saveDir = saveDir;
    }

    /** A data file under the data folder (e.g. "app/configs.json"), or null when there is none. */
    public JsonElement data(String rel) {
        File f = new File(dataDir, rel);
        if (!f.isFile()) return null;
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The kept list of that name: from the store folder when saved there before, otherwise a copy
     * of the seed data file (may be null), otherwise empty.
     */
    public synchronized JsonArray list(String name, String seed) {
        JsonArray list = lists.get(name);
        if (list == null) {
            File saved = saveDir == null ? null : new File(saveDir, name + ".json");
            JsonElement from = null;
            if (saved != null && saved.isFile()) {
                try {
                    from = JsonParser.parseString(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            } else if (seed != null) {
                from = data(seed);
            }
            list = from != null && from.isJsonArray() ? from.getAsJsonArray().deepCopy() : new JsonArray();
            lists.put(name, list);
        }
        return list;
    }

    public JsonArray list(String name) {
        return list(name, null);
    }

    /** Adds item to the list with the next free "id" and saves the list; returns the item. */
    public synchronized JsonObject add(String name, JsonObject item) {
        JsonArray list = list(name);
        long max = 0;
        for (JsonElement e : list) {
            JsonElement id = e.getAsJsonObject().get("id");
            if (id != null && id.isJsonPrimitive()) max = Math.max(max, id.getAsLong());
        }
        item.addProperty("id", max + 1);
        list.add(item);
        save(name);
        return item;
    }

    /** Writes the list to the store folder, when one is set. */
    public synchronized void save(String name) {
        if (saveDir == null) return;
        try {
            Files.createDirectories(saveDir.toPath());
            Files.write(new File(saveDir, name + ".json").toPath(),
                    new GsonBuilder().setPrettyPrinting().create().toJson(list(name)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps an uploaded file on disk and returns its path under this server ("/uploads/..."). */
    public synchronized String keepUpload(String fileName, byte[] bytes) throws IOException {
        File dir = uploadDir();
        Files.createDirectories(dir.toPath());
        String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        File f = new File(dir, System.currentTimeMillis() + "_" + safe);
        Files.write(f.toPath(), bytes);
        return "/uploads/" + f.getName();
    }

    File uploadDir() {
        return saveDir != null ? new File(saveDir, "uploads") : new File(System.getProperty("java.io.tmpdir"), "backend-uploads");
    }

    /** An absolute link for a path under this server; links already absolute stay as they are. */
    static String link(String baseUrl, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path;
        return baseUrl + (path.startsWith("/") ? "" : "/") + path;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
