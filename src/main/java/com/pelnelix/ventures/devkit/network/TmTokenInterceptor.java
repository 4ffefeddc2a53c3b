/*
 * Reads the stored token and adds it as a "token" header to each request; if no token can be read,
 * the request is sent unchanged.
 */
package com.pelnelix.ventures.devkit.network;

import android.content.Context;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SAAS Token 拦截器
 */
public class TmTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String token = null;
        // Any failure while reading the token is printed and treated as no token, so the request
        // still goes through.
        try {
            Context context = TmDevkit.getInstance().getApplicationContext();
            token = TMSharedPUtil.getTMToken(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Request.Builder newRequestBuilder = originalRequest.newBuilder();
        if (token != null) {
            // addHeader appends, so an existing "token" header on the request would be sent twice.
            newRequestBuilder.addHeader("token", token);
        }
        Request headerRequest = newRequestBuilder.build();
        return chain.proceed(headerRequest);
    }
}
