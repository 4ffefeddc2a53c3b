/*
 * Builds one Retrofit instance over a configured OkHttp client, then creates API proxies from it
 * and runs their observables. Builder collects the base URL, adapter and converter factories,
 * interceptors, shared headers, cache flag and socket factory. build adds the disk cache and fixed
 * timeouts last and freezes everything into a TMApiManager. call subscribes on the io scheduler
 * and delivers results on the Android main thread, so observers can update views directly.
 */
package com.pelnelix.ventures.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit 封装：Builder 配置地址、拦截器、公共请求头、缓存与证书；
 * create 取接口，call 在 io 线程请求、主线程回调
 */
public class TMApiManager {
    /**
     * One value serves the connect, read and write timeouts alike in build.
     */
    private static final long TIMEOUT_SECONDS = 30;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes for the on-disk response cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private final Retrofit retrofit;

    private TMApiManager(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Subscription and disposal both run on io threads; only delivery moves to the main thread.
     */
    public <T> void call(Observable<T> observable, Observer<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static final class Builder {
        private final Context context;
        private final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        private final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        /**
         * LinkedHashMap keeps the headers in insertion order. A later addHeader with the same key
         * replaces the earlier value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean cache;

        public Builder(Context context) {
            this.context = context;
            // 公共请求头放在第一个拦截器，后面的加密拦截器才能读到 tmencrypt 等头
            okBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    // The header map is read when each request runs, so headers added after the
                    // constructor still apply. Entries with null values are skipped, and header()
                    // replaces any header of the same name already on the request.
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        if (entry.getValue() != null) {
                            builder.header(entry.getKey(), entry.getValue());
                        }
                    }
                    return chain.proceed(builder.build());
                }
            });
        }

        public Builder baseUrl(String baseUrl) {
            // Retrofit rejects a base URL that lacks a trailing "/", so one ending in "/v1" is
            // stored as "/v1/". A null baseUrl throws here.
            retrofitBuilder.baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            retrofitBuilder.addCallAdapterFactory(factory);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            retrofitBuilder.addConverterFactory(factory);
            return this;
        }

        /**
         * Added after the header interceptor from the constructor, so it sees the shared headers
         * on the request.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            okBuilder.addInterceptor(interceptor);
            return this;
        }

        public Builder addHeader(Map<String, String> header) {
            if (header != null) {
                headers.putAll(header);
            }
            return this;
        }

        /**
         * The flag is only recorded here; build creates the cache, and only when a non-null
         * context was given.
         */
        public Builder addCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        /**
         * 为 null 时保留系统默认的证书校验
         */
        public Builder addSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
            if (sslSocketFactory != null) {
                okBuilder.sslSocketFactory(sslSocketFactory);
            }
            return this;
        }

        /**
         * Call build once, after all other setters; options set on this Builder afterwards are not
         * applied to the returned manager.
         */
        public TMApiManager build() {
            if (cache && context != null) {
                okBuilder.cache(new Cache(new File(context.getCacheDir(), "tm_http_cache"), CACHE_SIZE));
            }
            okBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // Retrofit's own build throws if no base URL was set.
            return new TMApiManager(retrofitBuilder.client(okBuilder.build()).build());
        }
    }
}
