/*
 * Retrofit declarations for the operation server's account calls. Every call returns the raw
 * ResponseBody for the caller to parse.
 */
package com.pelnelix.ventures.server.server;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CommonServerApiService {

    @GET("/v1/api/index.lua?method=user.anotherLogin")
    Observable<ResponseBody> login(@Query("member_id") int memberId, @Query("app_name") String appName,
                                   @Query("member_nickname") String nickname, @Query("head_pic") String headPic,
                                   @Query("sex") String sex, @Query("mobile") String mobile, @Query("domain") String domain);

    @GET("/v1/api/index.lua?method=user.anotherLoginV2")
    Observable<ResponseBody> loginV2(@Query("member_id") int memberId, @Query("app_name") String appName,
                                     @Query("member_nickname") String nickname, @Query("login_time") long loginTime,
                                     @Query("login_sign") String loginSign);

    @GET("/v1/api/index.lua?method=user.userCancel")
    Observable<ResponseBody> cancellation(@Query("token") String memberToken);
}
