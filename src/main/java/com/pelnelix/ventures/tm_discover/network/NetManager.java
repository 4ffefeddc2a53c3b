/*
 * Builds one shared Retrofit instance on the devkit's OkHttp engine, with Gson conversion and
 * RxJava2 call adapters. createApi turns an annotated service interface into a proxy whose
 * relative paths resolve against ServerConfig.VERSION_URL.
 */
package com.pelnelix.ventures.tm_discover.network;

import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tm_discover.config.ServerConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetManager {

    private Retrofit mRetrofit;

    /**
     * 构造函数
     */
    private NetManager( ) {

        OkHttpClient okHttpClient = TmOkClient.getInstance().internalEngine();
        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerConfig.VERSION_URL)
                .build();

    }

    // 静态内部类单例模式
    private static class SingletonHolder {
        /**
         * The class loader runs this initializer once, on first access to the holder, so the
         * instance is built lazily on the first getInstance call with no explicit locking.
         */
        private static final NetManager INSTANCE = new NetManager();
    }

    /**
     * 获取实例对象
     */
    public static NetManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取请求Service
     *
     * @param service 服务
     */
    public <T> T createApi(Class<T> service) {
        return mRetrofit.create(service);
    }

}
