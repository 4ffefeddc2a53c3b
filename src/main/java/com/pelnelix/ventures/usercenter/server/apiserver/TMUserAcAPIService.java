package com.pelnelix.ventures.usercenter.server.apiserver;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 用户中心接口（Retrofit），路径相对 TMServerConfig.BASE_URL
 */
public interface TMUserAcAPIService {

    @POST("/Member/login/anotherLoginV2")
    Observable<ResponseBody> thirdLogin(@Body RequestBody body);

    @POST("/Member/login/anotherLogin")
    Observable<ResponseBody> thirdLoginNotRequestPhone(@Body RequestBody body);

    @GET("/Member/Article/getReliefArticle.html")
    Observable<ResponseBody> getReliefArticle();

    @GET("/api/system/getBackGroupPic")
    Observable<ResponseBody> getBackGroupPic();

    @GET("/member/adv/getAdvList.html")
    Observable<ResponseBody> getAdvList();

    @GET("/api/Configs/getConfigs")
    Observable<ResponseBody> getConfigs();

    @GET("/api/Invite/getConfigs")
    Observable<ResponseBody> getInviteConfigs();

    @POST("/member/member/sendMsgV2")
    Observable<ResponseBody> sendMsgV2(@Body RequestBody body);

    @POST("/api/Invite/getUnitInviteCode")
    Observable<ResponseBody> getUnitInviteCode(@Body RequestBody body);

    @GET("/api/system/checkUpdateClient")
    Observable<ResponseBody> checkUpdateClient(@Query("version") String version, @Query("client_type") String type);

    @POST("/Api/Popup/getPopupList")
    Observable<ResponseBody> getPopupList(@Body RequestBody body);

    @GET("/api/Downloads/plus")
    Observable<ResponseBody> addDownload(@Query("type") String type);

    @GET("/api/Memberpage/getMemberpageOne")
    Observable<ResponseBody> getMemberPageOne();
}
