/*
 * A single Retrofit POST for config. The caller builds the body and parses the raw ResponseBody.
 */
package com.pelnelix.ventures.service;

import com.pelnelix.ventures.config.TMServerConfig;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TMConfigAPIService {

    @POST(TMServerConfig.GET_CONFIG)
    Observable<ResponseBody> getConfig(@Body RequestBody body);
}
