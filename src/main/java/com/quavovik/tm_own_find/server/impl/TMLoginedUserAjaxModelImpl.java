/*
 * Implements the discover-page calls on one static TMApiManager. getInstance rebuilds that manager
 * on every call with the stored token, the Gson converter, logging, the SSL factory and the
 * encrypted header. Each request method then asks the manager for the service, sends the
 * Observable and hands the raw reply to an RxSubscriber labelled with the endpoint path. Requests
 * therefore carry the token read by the most recent getInstance.
 */
package com.quavovik.tm_own_find.server.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.quavovik.tm_own_find.server.TMLoginedUserAjaxModel;
import com.quavovik.tm_own_find.server.apiserver.TMFindAPIService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 发现页接口的实现，与用户中心的 TMLoginedUserAjaxModelImpl 一样经 TMApiManager 请求本应用的服务器，
 * 带当前的 token
 */
public class TMLoginedUserAjaxModelImpl implements TMLoginedUserAjaxModel {

    /**
     * Created once and then kept; only tmApiManager changes between getInstance calls.
     */
    private static TMLoginedUserAjaxModelImpl instance;
    /**
     * Shared by every caller and overwritten by each getInstance. A request method called before
     * any getInstance finds it null and throws NullPointerException.
     */
    private static TMApiManager tmApiManager;

    /** 每次取得实例时按当前 token 重建请求管理 */
    public static TMLoginedUserAjaxModelImpl getInstance(Context context) {
        // The token is read here, so a login or logout after this point is seen only after the
        // next getInstance.
        Map<String, String> headers = new HashMap<>();
        headers.put("token", TMSharedPUtil.getTMToken(context));
        if (instance == null) {
            instance = new TMLoginedUserAjaxModelImpl();
        }
        tmApiManager = new TMApiManager.Builder(context).
                baseUrl(TMServerConfig.BASE_URL).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                addInterceptor(new LogInterceptor()).addCache(false).
                addHeader(headers).
                addSSLSocketFactory(SSLHelper.getSSLSocketFactory(context.getApplicationContext())).
                addHeader(new TMEncryptBean().getEncryptHeaderNew()).
                build();
        return instance;
    }

    /**
     * Asks the current manager for the service on every request instead of caching it, so a
     * manager rebuilt by getInstance is used at once.
     */
    private TMFindAPIService service() {
        return tmApiManager.create(TMFindAPIService.class);
    }

    @Override
    public void getAdvancedLayoutInfo(String pageID, RxStringCallback callback) {
        // Each RxSubscriber gets the same path as its endpoint in TMFindAPIService, so the two
        // strings must be changed together.
        tmApiManager.call(service().getAdvancedLayoutInfo(pageID), new RxSubscriber("/fcfind/Advanced/getLayoutInfo", callback));
    }

    @Override
    public void getWeather(int type, double latitude, double longitude, RxStringCallback callback) {
        tmApiManager.call(service().getWeather(type, latitude, longitude), new RxSubscriber("/fcfind/Advanced/getWeather", callback));
    }

    @Override
    public void getHistoryApp(int memberId, RxStringCallback callback) {
        tmApiManager.call(service().getHistoryApp(memberId), new RxSubscriber("/fcfind/Advanced/getHistoryApp", callback));
    }

    @Override
    public void setHistoryApp(String historyJson, RxStringCallback callback) {
        // The JSON text, of the form {member_id, history}, is turned into the POST body by
        // Utils.createJson.
        tmApiManager.call(service().setHistoryApp(Utils.createJson(historyJson)), new RxSubscriber("/fcfind/Advanced/setHistoryApp", callback));
    }

    @Override
    public void getBannerShow(RxStringCallback callback) {
        tmApiManager.call(service().getBannerShow(), new RxSubscriber("/fcfind/Advanced/getBannerShow", callback));
    }
}
