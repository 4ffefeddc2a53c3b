/*
 * Builds one lazily created Retrofit client on TmOkClient's shared OkHttp engine and the
 * TmOkClient.SAAS_V2 base. It decodes with Gson and returns RxJava2 Observables, and getService
 * exposes its generated ApiService2 proxy. The holder class is initialised only on the first
 * getService call, and the JVM runs that initialisation once even with concurrent callers.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class Api2 {
    private ApiService2 mService;

    private Api2() {
        OkHttpClient okHttpClient = TmOkClient.getInstance().internalEngine();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(TmOkClient.SAAS_V2)
                .build();
        mService = retrofit.create(ApiService2.class);
    }

    public static ApiService2 getService() {
        return Api2.SingleHolder.INSTANCE.mService;
    }

    private static class SingleHolder {
        private static final Api2 INSTANCE = new Api2();
    }

    public interface ApiService2 {
        /**
         * An absolute url replaces SAAS_V2, while a relative one is resolved against it. Each
         * header map entry goes out as a request header, and uuid is the only form field.
         */
        @POST
        @FormUrlEncoded
        Observable<BaseResult> addNums(@Url String url, @HeaderMap Map<String, Object> headers,
                                       @Field("uuid") String uuid);
    }
}
