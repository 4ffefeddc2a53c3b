/*
 * Singleton that sends the two express queries through a TMApiManager built for the aggregator
 * base URL. getInstance re-reads that URL from the stored base config on every call and rebuilds
 * both the instance and its manager when the URL changes. Every query method uses the static
 * manager, so getInstance must have run at least once before any query. Each request is wrapped in
 * an RxSubscriber tagged with its endpoint path and ends in the given callback.
 */
package com.pelnelix.ventures.express.inf.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.express.inf.TMIExpressModel;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 快递查询走聚合接口（showapi 的信封：showapi_res_code / showapi_res_error / showapi_res_body）。
 * 接口地址取基础配置的 aggregator_url，没有时用 BASE_URL；地址变了就重建
 */
public class TMIExpressModelImpl implements TMIExpressModel {

    /**
     * Static fields shared by every caller; mContext is overwritten by each getInstance call.
     */
    static TMIExpressModelImpl instance;
    static TMApiManager tmApiManager;
    static String apiUrl;
    static Context mContext;

    /**
     * Retrofit service. The relative paths are resolved against the base URL, and query maps
     * become URL parameters.
     */
    interface ExpressAPIService {
        /** 快递公司列表：expName, maxSize, page */
        @GET("64-20")
        Observable<ResponseBody> getExpressCompany(@QueryMap Map<String, String> params);

        /** 物流信息：com（公司编码）, nu（单号） */
        @GET("64-19")
        Observable<ResponseBody> getExpressInfo(@QueryMap Map<String, String> params);
    }

    public static TMIExpressModelImpl getInstance(Context context) {
        mContext = context;
        String url = aggregatorUrl(context);
        // A changed URL replaces the instance, so a caller that kept the old instance still uses
        // the same static manager, which now points at the new URL.
        if (instance == null || !url.equals(apiUrl)) {
            instance = new TMIExpressModelImpl();
            apiUrl = url;
            tmApiManager = new TMApiManager.Builder(mContext)
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new LogInterceptor())
                    .addCache(false).build();
        }
        return instance;
    }

    /**
     * 基础配置里的聚合接口地址（快递与违章共用）
     */
    public static String aggregatorUrl(Context context) {
        String configStr = TMSharedPUtil.getTMBaseConfigString(context);
        // An empty stored config skips parsing. Invalid JSON makes Gson throw here.
        JsonObject config = TextUtils.isEmpty(configStr) ? null : new Gson().fromJson(configStr, JsonObject.class);
        // The aggregator address is used only when the key exists; otherwise the general BASE_URL
        // is used.
        return config != null && config.has("aggregator_url") ? config.get("aggregator_url").getAsString() : TMServerConfig.BASE_URL;
    }

    @Override
    public void getExpressCompany(Map<String, String> paramMap, RxStringCallback callBack) {
        // The service proxy is created on each call from whichever manager is current at that
        // moment.
        ExpressAPIService service = tmApiManager.create(ExpressAPIService.class);
        tmApiManager.call(service.getExpressCompany(paramMap), new RxSubscriber<>("64-20", callBack));
    }

    @Override
    public void getExpressInfo(Map<String, String> paramMap, RxStringCallback callBack) {
        ExpressAPIService service = tmApiManager.create(ExpressAPIService.class);
        tmApiManager.call(service.getExpressInfo(paramMap), new RxSubscriber<>("64-19", callBack));
    }
}
