/*
 * Declares the Retrofit endpoints of the discover page, both returning RxJava Observables.
 * getIndex is resolved against the base address, while getWeather takes a full URL through @Url
 * and appends the area query.
 */
package com.pelnelix.ventures.tm_discover.network;

import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelnelix.ventures.tm_discover.pojo.WeatherResp;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * 发现页的板块及各板块的服务
     */
    @GET("fcfind/Api/getIndex")
    Observable<Plates> getIndex(@Query("plate_id") int plateId);

    /**
     * 区域天气，url 为天气服务的完整地址
     */
    @GET
    Observable<WeatherResp> getWeather(@Url String url, @Query("area") String area);
}
