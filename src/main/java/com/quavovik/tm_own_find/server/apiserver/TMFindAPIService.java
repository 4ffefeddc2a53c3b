/*
 * Declares the Retrofit endpoints behind the discover-page model, one path per method. Each method
 * returns the raw response body as an RxJava Observable, so parsing is left to the caller. The
 * paths start with a slash, so Retrofit resolves them from the host root and drops any path in the
 * base URL.
 */
package com.quavovik.tm_own_find.server.apiserver;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TMFindAPIService {

    @GET("/fcfind/Advanced/getLayoutInfo")
    Observable<ResponseBody> getAdvancedLayoutInfo(@Query("page_id") String pageId);

    @GET("/fcfind/Advanced/getWeather")
    Observable<ResponseBody> getWeather(@Query("type") int type, @Query("lat") double latitude, @Query("lng") double longitude);

    @GET("/fcfind/Advanced/getHistoryApp")
    Observable<ResponseBody> getHistoryApp(@Query("member_id") int memberId);

    @POST("/fcfind/Advanced/setHistoryApp")
    Observable<ResponseBody> setHistoryApp(@Body RequestBody body);

    @GET("/fcfind/Advanced/getBannerShow")
    Observable<ResponseBody> getBannerShow();
}
