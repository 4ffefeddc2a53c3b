// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): where the searches go. A search asks the app's own server (the base URL
// setting, TMServerConfig.BASE_URL: the local backend stand-in answers under lbs/) on a
// background thread, and its listener is told on the main thread with AMap's code: 1000 an answer,
// 1806 no connection, 1801 an answer that cannot be read, 1200 a request the server refused; on
// an error the result is an empty one.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.config.TMServerConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SearchServer {

    public interface Answer<T> {
        void searched(T result, int code);
    }

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Gson GSON = new Gson();

    /** Asks path with the query pairs (name, value, ...; a null value is left out); the answer's data becomes a type. */
    public static <T> void ask(String path, Class<T> type, Answer<T> answer, String... query) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JsonElement data = new JsonObject();
            int code;
            try {
                HttpUrl.Builder url = HttpUrl.get(TMServerConfig.BASE_URL + path).newBuilder();
                for (int i = 0; i + 1 < query.length; i += 2) {
                    if (query[i + 1] != null) url.addQueryParameter(query[i], query[i + 1]);
                }
                try (Response response = HTTP.newCall(new Request.Builder().url(url.build()).build()).execute()) {
                    JsonObject body = GSON.fromJson(response.body().string(), JsonObject.class);
                    code = body.get("code").getAsInt() == 200 ? 1000 : 1200;
                    if (code == 1000) data = body.get("data");
                }
            } catch (IOException e) {
                code = 1806;
            } catch (RuntimeException e) {
                code = 1801;
            }
            T result = GSON.fromJson(code == 1000 && data != null && data.isJsonObject() ? data : new JsonObject(), type);
            int answered = code;
            main.post(() -> answer.searched(result, answered));
        }, "search").start();
    }

    /** "lat,lng" of a point. */
    public static String at(LatLonPoint p) {
        return p == null ? null : p.getLatitude() + "," + p.getLongitude();
    }
}
