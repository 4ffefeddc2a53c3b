/*
 * Sends a JSON configuration request to the server through one shared TMApiManager, reached via a
 * lazily created single instance. The manager is built once, on the first getInstance call, with
 * the server base URL, an RxJava2 call adapter, a Gson converter, encryption and log interceptors,
 * and caching off. getConfig reads the static manager, so getInstance must have been called first.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.TMIConfigModel;
import com.pelnelix.ventures.service.TMConfigAPIService;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMIConfigModelImpl implements TMIConfigModel {

    static  TMIConfigModelImpl instance = null;
    static TMApiManager tmApiManager;
    static Context mContext;

    /**
     * Every call overwrites the stored context, but only the first call builds the manager, so
     * later contexts never reach it.
     */
    public static TMIConfigModelImpl getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMIConfigModelImpl();
            tmApiManager = new TMApiManager.Builder(mContext)
                    .baseUrl(TMServerConfig.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new EncryptInterceptor(mContext))
                    .addInterceptor(new LogInterceptor())
                    .addCache(false).build();
        }
        return instance;
    }

    @Override
    public void getConfig(String configJson, final RxStringCallback callBack) {
        TMConfigAPIService tmConfigAPIService = tmApiManager.create(TMConfigAPIService.class);
        String tag = "api/Appconf/getConfig";
        // The caller's callback goes straight into the RxSubscriber with no local handling, tagged
        // with the endpoint path.
        tmApiManager.call(tmConfigAPIService.getConfig(Utils.createJson(configJson)), new RxSubscriber<>(tag, callBack));
    }

}
