/*
 * A Retrofit converter factory that shares one Gson for both directions. Each response type gets
 * Gson's TypeAdapter wrapped in SGsonResponseBodyConverter, while request bodies go to a stock
 * GsonConverterFactory built on the same Gson.
 */
package com.ixnevex.fc.android.elive.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson conversion whose answers go through SGsonResponseBodyConverter (error envelopes become
 * DataException); request bodies are written as plain Gson does.
 */
public final class SGsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    private final GsonConverterFactory requests;

    public static SGsonConverterFactory create() {
        // Uses a default Gson, so no custom type adapters or naming policy apply.
        return new SGsonConverterFactory(new Gson());
    }

    private SGsonConverterFactory(Gson gson) {
        this.gson = gson;
        this.requests = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This answers for every type and never returns null, so Retrofit stops here and other
        // converter factories must be added before it. getAdapter throws IllegalArgumentException
        // for a type Gson can't handle.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new SGsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return requests.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
