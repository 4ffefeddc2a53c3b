/*
 * Retrofit response converter that reads the whole body as text, parses it into an org.json
 * JSONArray and hands it back through an unchecked cast to T.
 */
package com.pelnelix.ventures.api.converter.jsonArray;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Converter;

final class JsonArrayResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(ResponseBody value) throws IOException {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(value.string());
        } catch (JSONException e) {
            // Parse failures surface as IOException, the only checked exception convert may throw.
            throw new IOException(e);
        }
        return (T) jsonArray;
    }
}
