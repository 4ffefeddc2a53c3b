/*
 * Reads the response body once into a string, then parses it through Check. A code of 500 raises a
 * DataException carrying the message and the raw JSON; any other reply goes to the Gson adapter.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class SGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    SGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String json = null;
        Check check = null;
        try {
            // The body can be read only once, so the text is kept for both parses. A failure here
            // is printed and leaves json or check null.
            json = value.string();
            check = gson.fromJson(json, Check.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null) {
            throw new DataException(999, "json is null", null);
        }
        if (check != null && check.code == 500) {
            // e.g. {"code":500,"msg":"busy"} throws code 500 with the message " busy", leading
            // space included.
            throw new DataException(check.code, " " + check.msg, json);
        }
        try {
            return adapter.fromJson(json);
        } finally {
            value.close();
        }
    }
}
