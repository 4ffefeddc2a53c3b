/*
 * Retrofit response-body converter that reads the body once as a string. It rejects the body early
 * when it cannot be read or reports code 500, and otherwise parses the same string with the type
 * adapter.
 */
package com.ixnevex.fc.android.elive.network;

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
        Check sc = null;
        String str = null;
        try {
            str = value.string();
            // Parsing into Check is only a probe: a parse failure here is swallowed, so the typed
            // parse below still runs on the string.
            sc = gson.fromJson(str, Check.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (str == null) {
            throw new DataException(999, "json is null", null);
        }
        if (sc != null && sc.code == 500) {
            throw new DataException(sc.code, " " + sc.msg, str);
        }
        try {
            return adapter.fromJson(str);
        } finally {
            value.close();
        }
    }
}
