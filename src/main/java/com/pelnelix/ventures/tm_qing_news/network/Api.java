package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

/**
 * The news module's service: ApiService through NetManager's Retrofit, rooted at
 * ServerConfig.VERSION_URL.
 */
public class Api {

    public final ApiService service;

    private Api() {
        service = NetManager.getInstance().createApi(ApiService.class);
    }

    public static Api getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final Api INSTANCE = new Api();
    }
}
