/*
 * Builds one app-wide Retrofit over the shared OkHttp engine from TmOkClient, with Gson
 * conversion, RxJava 2 call adapters and the server base URL. createApi then turns any API
 * interface into a callable service bound to that one client.
 */
package com.pelnelix.ventures.qrcode.network;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetManager {

    private Retrofit mRetrofit;

    private NetManager() {
        OkHttpClient okHttpClient = TmOkClient.getInstance().internalEngine();

        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(TMServerConfig.BASE_URL)
                .build();
    }

    public static NetManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public <T> T createApi(Class<T> apiClass) {
        return mRetrofit.create(apiClass);
    }

    /**
     * Holder idiom: this class, and so the Retrofit, is only built on the first getInstance call,
     * and class initialization runs once even when threads race.
     */
    private static class SingletonHolder {
        private static final NetManager INSTANCE = new NetManager();
    }
}
