/*
 * Logs each request's method and URL, then its response status, URL, elapsed milliseconds and full
 * body text.
 */
package com.pelnelix.ventures.api.interceptor;

import com.pelnelix.ventures.log.TMLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 打印请求地址、耗时与返回内容；返回体读出后重新放回
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        TMLog.i(TAG, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        if (body == null) {
            // A response with no body passes through untouched and is not logged.
            return response;
        }
        MediaType mediaType = body.contentType();
        // string() consumes the body stream. The response is therefore rebuilt below with a fresh
        // body holding the same text and media type, so later readers can still parse it.
        String content = body.string();
        TMLog.i(TAG, response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms) " + content);
        return response.newBuilder().body(ResponseBody.create(mediaType, content)).build();
    }
}
