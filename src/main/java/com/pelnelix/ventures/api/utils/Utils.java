/*
 * Small request helpers: a null check that throws with the caller's message, and builders for JSON
 * and plain-text OkHttp request bodies.
 */
package com.pelnelix.ventures.api.utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class Utils {

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * JSON 请求体
     */
    public static RequestBody createJson(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * 纯文本请求体（表单里的字符串参数）
     */
    public static RequestBody createString(String text) {
        // With no charset in the media type, OkHttp encodes the text as UTF-8.
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }
}
