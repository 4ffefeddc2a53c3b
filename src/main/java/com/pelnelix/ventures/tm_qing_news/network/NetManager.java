/*
 * Holds one lazily built Retrofit on TmOkClient's shared OkHttp engine, rooted at
 * ServerConfig.VERSION_URL. It decodes through SGsonConverterFactory, adapts calls to RxJava2
 * Observables, and createApi hands out service proxies.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NetManager {
    private Retrofit mRetrofit;

    public static NetManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NetManager() {
        OkHttpClient okHttpClient = TmOkClient.getInstance().internalEngine();
        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(SGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerConfig.VERSION_URL)
                .build();
    }

    /**
     * Each call yields a new proxy, but all of them share this instance's client, base URL and
     * converter.
     */
    public <T> T createApi(Class<T> service) {
        return mRetrofit.create(service);
    }

    private static class SingletonHolder {
        private static final NetManager INSTANCE = new NetManager();
    }
}
