/*
 * Holds the single ApiService proxy for the discover module, created from NetManager's Retrofit
 * setup.
 */
package com.pelnelix.ventures.tm_discover.network;

/**
 * 发现模块的接口：ApiService 经 NetManager 的 Retrofit，根地址 ServerConfig.VERSION_URL
 */
public class Api {

    public final ApiService service;

    private Api() {
        service = NetManager.getInstance().createApi(ApiService.class);
    }

    public static Api getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the proxy is created lazily and
     * once, with the JVM's class loading handling thread safety.
     */
    private static class SingletonHolder {
        private static final Api INSTANCE = new Api();
    }
}
