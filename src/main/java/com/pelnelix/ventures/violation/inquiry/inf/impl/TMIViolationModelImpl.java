/*
 * Keeps one shared instance and one TMApiManager in static fields, rebuilt whenever the aggregator
 * URL from TMIExpressModelImpl changes. getInstance must run before getCities or getViolation,
 * because those use the static manager. Each call creates the Retrofit service, sends the request,
 * and hands the result to an RxSubscriber tagged with the endpoint path.
 */
package com.pelnelix.ventures.violation.inquiry.inf.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.express.inf.impl.TMIExpressModelImpl;
import com.pelnelix.ventures.violation.inquiry.inf.TMIViolationModel;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 违章查询走聚合接口（与快递查询同一个地址，见 TMIExpressModelImpl.aggregatorUrl）：
 * 可查询的省市与各城市要求的车架号、发动机号位数；按车查违章
 */
public class TMIViolationModelImpl implements TMIViolationModel {

    static TMIViolationModelImpl instance;
    static TMApiManager tmApiManager;
    static String apiUrl;
    /**
     * Overwritten on every getInstance call. The manager keeps the context it was built with until
     * the URL changes.
     */
    static Context mContext;

    interface ViolationAPIService {
        @GET("wz/citys")
        Observable<ResponseBody> getCities(@QueryMap Map<String, String> params);

        /** plateNumber, vin, engineNo, carType, city */
        @POST("wz/query")
        Observable<ResponseBody> getViolation(@Body RequestBody body);
    }

    public static TMIViolationModelImpl getInstance(Context context) {
        mContext = context;
        String url = TMIExpressModelImpl.aggregatorUrl(context);
        // The same URL as last time returns the existing instance. A different URL replaces both
        // instance and manager, so later calls go to the new host.
        if (instance == null || !url.equals(apiUrl)) {
            instance = new TMIViolationModelImpl();
            apiUrl = url;
            // Cache off and request logging on, with Gson and RxJava2 adapters so the service can
            // return Observable<ResponseBody>.
            tmApiManager = new TMApiManager.Builder(mContext)
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new LogInterceptor())
                    .addCache(false).build();
        }
        return instance;
    }

    @Override
    public void getCities(Map<String, String> paramMap, RxStringCallback callBack) {
        ViolationAPIService service = tmApiManager.create(ViolationAPIService.class);
        tmApiManager.call(service.getCities(paramMap), new RxSubscriber<>("wz/citys", callBack));
    }

    @Override
    public void getViolation(String paramJson, RxStringCallback callBack) {
        ViolationAPIService service = tmApiManager.create(ViolationAPIService.class);
        // Utils.createJson turns the JSON string into the POST RequestBody.
        tmApiManager.call(service.getViolation(Utils.createJson(paramJson)), new RxSubscriber<>("wz/query", callBack));
    }
}
