/*
 * Retrofit declarations for login, registration, codes, configs, logout and cancellation. The
 * paths are TMServerConfig constants, which must be compile-time constants to be used in
 * annotations. Every call returns a raw ResponseBody.
 */
package com.pelnelix.ventures.service;

import com.pelnelix.ventures.config.TMServerConfig;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface TMLoginAPIService {

    @POST(TMServerConfig.LOGIN)
    Observable<ResponseBody> login(@Body RequestBody body);

    @POST(TMServerConfig.REGISTER)
    Observable<ResponseBody> register(@Body RequestBody body);

    @POST(TMServerConfig.GET_VALIDATE_CODE)
    Observable<ResponseBody> getValidateCode(@Body RequestBody body);

    @POST(TMServerConfig.LOGIN_THIRD)
    Observable<ResponseBody> loginThird(@Body RequestBody body);

    @GET(TMServerConfig.GET_CONFIGS)
    Observable<ResponseBody> getConfigs();

    @POST(TMServerConfig.SEND_MSG_V2)
    Observable<ResponseBody> sendMsgV2(@Body RequestBody body);

    /**
     * These two POSTs send no body.
     */
    @POST(TMServerConfig.LOGOUT)
    Observable<ResponseBody> logout();

    @POST(TMServerConfig.CANCELLATION)
    Observable<ResponseBody> cancellation();
}
