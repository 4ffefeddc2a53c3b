/*
 * Implements TMAppAjaxModelMonitor the same way TMAppAjaxModelImpl does, except that the base URL
 * is the monitor_url from the saved base config when present and MONITOR_URL otherwise.
 * getInstance rebuilds the static manager on each call. It must therefore come before
 * addMonitorApplog, and it picks up a changed base config only when called again.
 */
package com.pelnelix.ventures.yskzhqsyiekh.server.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.yskzhqsyiekh.server.TMAppAjaxModelMonitor;
import com.pelnelix.ventures.yskzhqsyiekh.server.apiserver.TMAppApiServer;
import com.pelnelix.ventures.yskzhqsyiekh.server.config.TMAppUrlConfig;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMAppAjaxModelImplMonitor implements TMAppAjaxModelMonitor {

    /**
     * Fallback base URL, used when the saved config is empty or has no non-null monitor_url.
     */
    static String MONITOR_URL ="http://monitor.example";
    static TMAppAjaxModelImplMonitor instance = null;
    static TMApiManager tmApiManager;
    static Context mContext;

    public static TMAppAjaxModelImplMonitor getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMAppAjaxModelImplMonitor();
        }
        // the base config's "monitor_url", where it names one, takes the place of MONITOR_URL
        String config = TMSharedPUtil.getTMBaseConfigString(mContext);
        // An empty config skips parsing; malformed JSON makes parse throw, and JSON that is not an
        // object makes getAsJsonObject throw.
        JsonElement monitorUrl = TextUtils.isEmpty(config) ? null : new JsonParser().parse(config).getAsJsonObject().get("monitor_url");
        // E.g. a config of {"monitor_url":null} yields a JsonNull, which falls back to MONITOR_URL
        // just as a missing key does.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(monitorUrl == null || monitorUrl.isJsonNull() ? MONITOR_URL : monitorUrl.getAsString())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())           //添加一个RxJava的CallAdapterFactory
                .addConverterFactory(GsonConverterFactory.create())                  //添加一个Gson的ConverterFactory
                .addInterceptor(new LogInterceptor())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext.getApplicationContext()))
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addCache(false)
                .build();
        return instance;
    }


    @Override
    public void addMonitorApplog(JsonObject request, RxStringCallback callBack) {
        TMAppApiServer tmCommentAPIService = tmApiManager.create(TMAppApiServer.class);
        String tag = TMAppUrlConfig.ADD_MONITOR_APPLOG;
        // The request object is serialized with toString and rebuilt as a JSON body by
        // Utils.createJson; a null request throws before anything is sent.
        tmApiManager.call(tmCommentAPIService.addMonitorApplog(Utils.createJson(request.toString())), new RxSubscriber<String>(tag, callBack));
    }


}
