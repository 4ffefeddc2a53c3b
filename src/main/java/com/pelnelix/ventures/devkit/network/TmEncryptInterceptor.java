/*
 * Adds every header returned by a new TMEncryptBean to each outgoing request, then passes the
 * rebuilt request on down the OkHttp chain.
 */
package com.pelnelix.ventures.devkit.network;

import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SAAS 加密拦截器
 */
public class TmEncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // A new bean is created for every request, so no header state is kept between calls.
        TMEncryptBean tMEncryptBean = new TMEncryptBean();
        Map<String, String> headerMap = tMEncryptBean.getEncryptHeader();
        Set<String> headerSet = headerMap.keySet();

        Request.Builder newRequestBuilder = originalRequest.newBuilder();
        //将map header集合中数据添加到请求头
        for (String key : headerSet) {
            // addHeader appends rather than replaces, so a key already on the original request is
            // sent twice.
            newRequestBuilder.addHeader(key, headerMap.get(key));
        }
        Request headerRequest = newRequestBuilder.build();
        return chain.proceed(headerRequest);
    }
}
