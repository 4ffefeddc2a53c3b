package com.pelnelix.ventures.tm_qing_news.common;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** null when the text is not JSON of that shape. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
