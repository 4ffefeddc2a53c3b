/*
 * Holds one Retrofit proxy for the scanner endpoints, built by NetManager in the private
 * constructor. getInstance is the only way to reach it.
 */
package com.pelnelix.ventures.qrcode.network;

import com.pelnelix.ventures.qrcode.pojo.AppConfig;
import com.pelnelix.ventures.qrcode.pojo.TResult;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 扫码页的接口：app 配置（网页白名单），推广二维码的设备登记
 */
public class Api {

    public final ApiService service;

    private Api() {
        service = NetManager.getInstance().createApi(ApiService.class);
    }

    public static Api getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface ApiService {
        /**
         * 根据id获取app配置
         */
        @GET("fcinformation/AppConfig/getConf")
        Observable<TResult<AppConfig>> getAppConfig(@Query("config_id") int configId);

        /**
         * 推广二维码：登记扫码的设备，data 是 QAContentResp 的 JSON 加密后的十六进制文本
         */
        @FormUrlEncoded
        @POST("fcpublic/Promotion/saveDevice")
        Observable<TResult<Object>> saveDevice(@Field("data") String data);
    }

    /**
     * The holder class is initialized on first access. The JVM therefore runs the Api constructor
     * once, without explicit locking.
     */
    private static class SingletonHolder {
        private static final Api INSTANCE = new Api();
    }
}
