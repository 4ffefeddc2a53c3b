/*
 * Fetches the app configuration from the server and returns it as a raw string. getInstance keeps
 * one shared instance and builds its API manager only on the first call, using the server base
 * URL, the RxJava2 call adapter, the Gson converter and a logging interceptor. getConfig then
 * wraps the given string as a JSON body and hands the call, plus a subscriber that carries the
 * callback, to that manager.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.service.TMConfigAPIService;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMConfig {
    static TMConfig instance;
    static TMApiManager tmApiManager;
    static Context mContext;

    public static TMConfig getInstance(Context _context) {
        // The context is replaced on every call, but the API manager keeps the context from the
        // first call because it is built only once.
        mContext = _context;
        if (instance == null) {
            instance = new TMConfig();
            tmApiManager = new TMApiManager
                    .Builder(mContext)
                    .baseUrl(TMServerConfig.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new LogInterceptor())
                    .addCache(false)
                    .build();
        }

        return instance;
    }

    public void getConfig(String s, final RxStringCallback callBack) {
        TMConfigAPIService tmConfigAPIService = tmApiManager.create(TMConfigAPIService.class);
        String method = "api/Appconf/getConfig";
        tmApiManager.call(
                tmConfigAPIService.getConfig(
                        Utils.createJson(s)
                ),
                new RxSubscriber<String>(method, callBack)
        );
    }

}
