package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GetCode;
import com.pelbelio.news.mobile.live_xm.pojo.SubscribeLive;
import com.pelnelix.ventures.devkit.network.TmOkClient;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The live module's SaaS v2 service, rooted at TmOkClient.SAAS_V2 (the server's saasDomain once the
 * app config is loaded); the calls carry the config's header (the app's own server as "domain").
 */
public class Api2 {
    private final ApiService2 mService;

    private Api2() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(TmOkClient.getInstance().internalEngine())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(TmOkClient.SAAS_V2 + "/")
                .build();
        mService = retrofit.create(ApiService2.class);
    }

    public static ApiService2 getService() {
        return SingleHolder.INSTANCE.mService;
    }

    private static class SingleHolder {
        private static final Api2 INSTANCE = new Api2();
    }

    public interface ApiService2 {
        @POST("live/v2/Live/subscribeCode")
        Observable<BaseResult> subscribeCodeV2(@HeaderMap Map<String, Object> headers, @Body GetCode code);

        @POST("live/v2/Live/subscribeLive")
        Observable<BaseResult> subscribeLiveV2(@HeaderMap Map<String, Object> headers, @Body SubscribeLive live);
    }
}
