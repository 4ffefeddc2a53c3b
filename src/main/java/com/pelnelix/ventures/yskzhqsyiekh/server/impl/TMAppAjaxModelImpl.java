/*
 * Implements TMAppAjaxModel over a TMApiManager aimed at TMServerConfig.BASE_URL. getInstance must
 * run before any request method, since it is the only place that sets the static manager. Each
 * request method makes a TMAppApiServer proxy from that manager, takes the request's path as a
 * tag, and passes the Observable and an RxSubscriber wrapping the callback to the manager's call.
 */
package com.pelnelix.ventures.yskzhqsyiekh.server.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.yskzhqsyiekh.server.TMAppAjaxModel;
import com.pelnelix.ventures.yskzhqsyiekh.server.apiserver.TMAppApiServer;
import com.pelnelix.ventures.yskzhqsyiekh.server.config.TMAppUrlConfig;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMAppAjaxModelImpl implements TMAppAjaxModel {

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    static TMAppAjaxModelImpl instance = null;
    /**
     * Rebuilt on every getInstance call; all request methods use whichever manager was built last.
     */
    static TMApiManager tmApiManager;
    static Context mContext;

    /**
     * The instance is made once, but the manager is rebuilt each time, so a later call with
     * another context replaces the context, SSL factory and headers for all callers.
     */
    public static TMAppAjaxModelImpl getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMAppAjaxModelImpl();
        }
        // Headers come from a new TMEncryptBean at build time and stay fixed until getInstance
        // runs again; caching is turned off.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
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
    public void getStartConfig(RxStringCallback callback) {
        TMAppApiServer tmCommentAPIService = tmApiManager.create(TMAppApiServer.class);
        // The tag is the same path the request goes to, so RxSubscriber can tell requests apart;
        // both getStartConfig overloads share one tag.
        String tag = TMAppUrlConfig.GET_START_CONFIG;
        tmApiManager.call(tmCommentAPIService.getStartConfig(), new RxSubscriber<String>(tag, callback));
    }

    @Override
    public void getStartConfig(int startID, RxStringCallback callback) {
        TMAppApiServer tmCommentAPIService = tmApiManager.create(TMAppApiServer.class);
        String tag = TMAppUrlConfig.GET_START_CONFIG;
        tmApiManager.call(tmCommentAPIService.getStartConfig(startID), new RxSubscriber<String>(tag, callback));
    }

    @Override
    public void getStartConfigNew(int id, RxStringCallback callback) {
        TMAppApiServer tmCommentAPIService = tmApiManager.create(TMAppApiServer.class);
        String tag = TMAppUrlConfig.GET_START_CONFIG_NEW;
        tmApiManager.call(tmCommentAPIService.getStartConfigNew(id), new RxSubscriber<String>(tag, callback));
    }

    @Override
    public void getConfig(String key, RxStringCallback callBack) {
        TMAppApiServer tmCommentAPIService = tmApiManager.create(TMAppApiServer.class);
        String tag = TMAppUrlConfig.GET_CONFIG;
        // The key string becomes a JSON request body through Utils.createJson, unlike the GET
        // requests, which send their arguments as query parameters.
        tmApiManager.call(tmCommentAPIService.getConfig(Utils.createJson(key)), new RxSubscriber<String>(tag, callBack));
    }

    @Override
    public void checkUpdateClient(String version, String type, RxStringCallback callback) {
        TMAppApiServer tmCommentAPIService = tmApiManager.create(TMAppApiServer.class);
        String tag = TMAppUrlConfig.CHECK_UPDATE_CLIENT;
        tmApiManager.call(tmCommentAPIService.checkUpdateClient( version,type), new RxSubscriber<String>(tag, callback));
    }
}
