/*
 * Retrofit response converter that reads the entire body as a string, parses it into an org.json
 * JSONObject and returns it cast to T; a body that is not a JSON object fails with an IOException
 * carrying the parse error.
 */
package com.pelnelix.ventures.api.converter.jsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(ResponseBody value) throws IOException {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(value.string());
        } catch (JSONException e) {
            throw new IOException("Response body is not a JSON object", e);
        }
        return (T) jsonObj;
    }
}
