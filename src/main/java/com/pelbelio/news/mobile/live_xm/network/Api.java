package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tm_qing_news.network.SGsonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The video and live module's service: ApiService rooted at ServerConfig.VERSION_URL, on the
 * devkit's client (token and encryption headers) and the news module's converter.
 */
public class Api {

    public final ApiService service;

    private Api() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(TmOkClient.getInstance().internalEngine())
                .addConverterFactory(SGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerConfig.VERSION_URL + "/")
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static Api getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final Api INSTANCE = new Api();
    }
}
