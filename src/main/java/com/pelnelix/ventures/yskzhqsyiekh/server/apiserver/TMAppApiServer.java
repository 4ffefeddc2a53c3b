/*
 * Retrofit service interface: each method maps to a path from TMAppUrlConfig and returns an
 * Observable of the raw ResponseBody, which the caller subscribes to.
 */
package com.pelnelix.ventures.yskzhqsyiekh.server.apiserver;

import com.pelnelix.ventures.yskzhqsyiekh.server.config.TMAppUrlConfig;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TMAppApiServer {

    // 启动配置
    @GET(TMAppUrlConfig.GET_START_CONFIG)
    Observable<ResponseBody> getStartConfig();


    /**
     * Shares the path of the no-argument overload and adds the id query parameter, e.g.
     * getStartConfig(3) requests /member/Login/getStartConfig?id=3.
     */
    @GET(TMAppUrlConfig.GET_START_CONFIG)
    Observable<ResponseBody> getStartConfig(@Query("id") int id);

    @GET(TMAppUrlConfig.GET_START_CONFIG_NEW)
    Observable<ResponseBody> getStartConfigNew(@Query("id") int id);


    //新的配置接口
    @POST(TMAppUrlConfig.GET_CONFIG)
    Observable<ResponseBody> getConfig(@Body RequestBody key);


    //服务器打印日志
    @POST(TMAppUrlConfig.ADD_MONITOR_APPLOG)
    Observable<ResponseBody> addMonitorApplog(@Body RequestBody body);

    /**
     * The type argument is sent under the query name client_type, not type.
     */
    @GET(TMAppUrlConfig.CHECK_UPDATE_CLIENT)
    Observable<ResponseBody> checkUpdateClient( @Query("version")String version,@Query("client_type")String type);
}
