/*
 * Declares the user center's HTTP calls for Retrofit, each returning an RxJava Observable of the
 * raw response body. POST calls take a prebuilt RequestBody, so the caller decides the encoding,
 * and GET calls send their arguments as query parameters. The group before the divider has one
 * method for each method of TMUserAjaxModel. Paths mix upper and lower case and some end in .html;
 * they are sent exactly as written.
 */
package com.pelnelix.ventures.usercenter.server.apiserver;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 用户中心接口（Retrofit），路径相对 TMServerConfig.BASE_URL
 */
public interface TMUserAcAPIService {

    /**
     * The V2 login path, behind the model call whose login also needs a phone binding;
     * anotherLogin below backs the variant that does not.
     */
    @POST("/Member/login/anotherLoginV2")
    Observable<ResponseBody> thirdLogin(@Body RequestBody body);

    @POST("/Member/login/anotherLogin")
    Observable<ResponseBody> thirdLoginNotRequestPhone(@Body RequestBody body);

    @GET("/Member/Article/getReliefArticle.html")
    Observable<ResponseBody> getReliefArticle();

    /**
     * Backs TMUserAjaxModel.getBackground; this name follows the server path, not the model.
     */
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

    /**
     * The model's type argument is sent as client_type.
     */
    @GET("/api/system/checkUpdateClient")
    Observable<ResponseBody> checkUpdateClient(@Query("version") String version, @Query("client_type") String type);

    @POST("/Api/Popup/getPopupList")
    Observable<ResponseBody> getPopupList(@Body RequestBody body);

    /**
     * A GET that still records something on the server: a download of the given type.
     */
    @GET("/api/Downloads/plus")
    Observable<ResponseBody> addDownload(@Query("type") String type);

    @GET("/api/Memberpage/getMemberpageOne")
    Observable<ResponseBody> getMemberPageOne();

    // ---- usercenter: interfaces of TMLoginedUserAjaxModelImpl (token in the header) ----

    @POST("/Member/login/bindOtherLoginInfo")
    Observable<ResponseBody> bindOtherLoginInfo(@Body RequestBody body);

    /**
     * Login is capitalised here but lowercase in bindOtherLoginInfo; keep each as written.
     */
    @POST("/Member/Login/cancelBindInfo")
    Observable<ResponseBody> cancelBindInfo(@Body RequestBody body);

    @POST("/Member/Memberopinion/addOpinionInfo.html")
    Observable<ResponseBody> addOpinionInfo(@Body RequestBody body);

    @GET("/Member/Memberstar/getStarList.html")
    Observable<ResponseBody> getStarList(@Query("index") int index, @Query("member_code") String memberCode,
                                         @Query("page_size") int pageSize, @Query("type") int type);

    /**
     * get_time_list and return_type are passed straight through from the model's int arguments.
     */
    @GET("/Member/Memberfootprint/getFootprintList.html")
    Observable<ResponseBody> getFootprintList(@Query("index") int index, @Query("member_code") String memberCode,
                                              @Query("page_size") int pageSize, @Query("get_time_list") int getTimeList,
                                              @Query("return_type") int returnType);

    @POST("/Member/member/changeMobile")
    Observable<ResponseBody> changeMobile(@Body RequestBody body);

    @GET("/Member/Article/getPrivacyArticle.html")
    Observable<ResponseBody> getPrivacyArticle();

    @GET("/member/membermessagepush/messageList")
    Observable<ResponseBody> messageList(@Query("page") int page, @Query("page_size") int pageSize);

    @GET("/Member/Article/getAboutUsArticle.html")
    Observable<ResponseBody> getAboutUsArticle();

    /**
     * The model method takes a commentJson string, but this call needs member_code as a query
     * value.
     */
    @GET("/member/Member/getMemberInfo")
    Observable<ResponseBody> getMemberInfoNew(@Query("member_code") String memberCode);

    @GET("/member/Member/getMemberPointSign")
    Observable<ResponseBody> getMemberPointSign(@Query("member_code") String memberCode);

    @POST("/member/Member/memberPointSign")
    Observable<ResponseBody> memberPointSign(@Body RequestBody body);

    /**
     * Backs the model's getStarAndFoot.
     */
    @GET("/member/memberstar/countStarAndFootprint.html")
    Observable<ResponseBody> getStarAndFootprint(@Query("member_code") String memberCode);

    @POST("/member/Memberstar/deleteStar")
    Observable<ResponseBody> deleteStarList(@Body RequestBody body);

    @POST("/member/Memberfootprint/deleteFootprint")
    Observable<ResponseBody> deleteHistory(@Body RequestBody body);

    @POST("/member/Memberfootprint/clearFootprint")
    Observable<ResponseBody> clearHistory(@Body RequestBody body);

    @POST("/member/Memberstar/clearStar")
    Observable<ResponseBody> clearCollection(@Body RequestBody body);

    /**
     * Fetching addresses is a POST with a body, unlike the star, footprint and message lists,
     * which are GETs.
     */
    @POST("/member/member/getShippingaddresslist")
    Observable<ResponseBody> getAddressList(@Body RequestBody body);

    /**
     * addAddress and editAddress post to the same path, so only the request body tells a new
     * address from an edit.
     */
    @POST("/member/member/addEditaddress")
    Observable<ResponseBody> addAddress(@Body RequestBody body);

    @POST("/member/member/addEditaddress")
    Observable<ResponseBody> editAddress(@Body RequestBody body);

    /**
     * Deletion goes through the addressStatus path as a POST, not an HTTP DELETE.
     */
    @POST("/member/member/addressStatus")
    Observable<ResponseBody> deleteAddress(@Body RequestBody body);

    @Multipart
    @POST("/api/Upload/imgUpload")
    Observable<ResponseBody> uploadFile(@Part MultipartBody.Part file);

    @POST("/member/member/putCertificationdata")
    Observable<ResponseBody> putAuth(@Body RequestBody body);

    @POST("/member/Member/updatePass")
    Observable<ResponseBody> updatePassword(@Body RequestBody body);

    @POST("/member/member/bindMobile")
    Observable<ResponseBody> bindMobile(@Body RequestBody body);

    @POST("/api/Upload/getUploadConfig")
    Observable<ResponseBody> getUploadConfig(@Body RequestBody body);

    @GET("/api/Invite/getMyinviteInfo")
    Observable<ResponseBody> getMyinviteInfo();

    @POST("/api/Invite/addInvite")
    Observable<ResponseBody> addInvite(@Body RequestBody body);
}
