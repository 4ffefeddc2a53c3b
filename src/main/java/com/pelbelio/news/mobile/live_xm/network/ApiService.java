package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.live_xm.pojo.ApiRes;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GetCode;
import com.pelbelio.news.mobile.live_xm.pojo.SubscribeLive;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.pojo.VideoDetailRes;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The paths of the video, audio and live module on the app's server (fcvideo/, live/).
 */
public interface ApiService {

    /** The video channels. */
    @GET("fcvideo/Plate/plateList")
    Observable<ApiRes<List<VideoCategory>>> getCategory(@Query("status") int status, @Query("is_show") int isShow,
                                                       @Query("member_id") Integer memberId);

    /** A channel's first page: its sections (plate_list), each with its first items. */
    @GET("fcvideo/Video/videoFirstList")
    Observable<VideoPlateResult> getVideoFirstList(@Query("plate_id") int plateId, @Query("member_id") Integer memberId,
                                                   @Query("state") int state, @Query("area_code") String areaCode);

    /** One section's items, a page at a time (index from 1). */
    @GET("fcvideo/Video/videoList")
    Observable<VideoPlateResult> getVideoMoreList(@Query("plate_id") int plateId, @Query("index") int index,
                                                  @Query("page_size") int pageSize, @Query("member_id") Integer memberId,
                                                  @Query("state") int state, @Query("area_code") String areaCode);

    /** A video's or an audio's details. */
    @GET("fcvideo/Video/videoInfo")
    Observable<VideoDetailRes> getVideoDetail(@Query("video_id") int videoId, @Query("member_id") Integer memberId,
                                              @Query("area_code") String areaCode, @Query("matrix_id") int matrixId);

    /** Counts a view, a share ("forward_num") and the like. */
    @POST("fcvideo/Video/incVideoNum")
    @FormUrlEncoded
    Observable<BaseResult> incVideoNum(@Field("member_id") int memberId, @Field("video_id") int videoId,
                                       @Field("type") String type);

    /** The member's footprint, as the news module leaves it. */
    @POST("fcpublic/Memberfootprint/addfootprint")
    @FormUrlEncoded
    Observable<BaseResult> addFootprint(@Field("article_id") int articleId, @Field("member_id") int memberId,
                                        @Field("title") String title, @Field("intro") String intro,
                                        @Field("pic") String pic, @Field("app_id") String appId,
                                        @Field("native") int isNative, @Field("paramStr") String paramStr,
                                        @Field("article_type") Integer articleType);

    /** The usage report (CountUtils). */
    @POST
    @FormUrlEncoded
    Observable<Object> tongji(@Url String url, @Field("a") String a, @Field("b") String b,
                              @Field("c") String c, @Field("d") String d, @Field("e") String e);

    /** Sends an SMS code to book a live. */
    @POST("live/Live/subscribeCode")
    Observable<BaseResult> subscribeCode(@Body GetCode code);

    /** Books a live with the SMS code. */
    @POST("live/Live/subscribeLive")
    Observable<BaseResult> subscribeLive(@Body SubscribeLive live);
}
