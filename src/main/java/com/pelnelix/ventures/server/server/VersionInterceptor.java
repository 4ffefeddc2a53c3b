/*
 * OkHttp interceptor that appends "from=android" and a fixed version to every request URL, then
 * passes the request on down the chain.
 */
package com.pelnelix.ventures.server.server;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class VersionInterceptor implements Interceptor {

    public static final String TAG = "VersionInterceptor";
    private static final String VERSION = "1.0.0.0";

    @Override
    public Response intercept(Chain chain) throws IOException {
        //获取原始的url地址
        String old = chain.request().url().toString();
        // 添加版本号
        String newUrl = old + "&from=android&version=" + VERSION;
        Request.Builder builder = chain.request().newBuilder();
        // 生成新的url地址并请求
        builder.url(newUrl);
        return chain.proceed(builder.build());
    }
}
