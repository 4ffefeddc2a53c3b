/*
 * Declares the Retrofit calls of the video, audio, comment, star, footprint, points, matrix,
 * report and v1 live features. Api builds the implementation on ServerConfig.VERSION_URL, and
 * every path here is relative to that. Each method returns a cold RxJava Observable, so a request
 * is made only on subscription. Retrofit leaves out null boxed Query and Field values, while
 * primitive ones are always sent. The live calls near the end are the header-free counterparts of
 * the v2 calls in Api2.
 */
package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.rep.AddPraiseResult;
import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.base.rep.HistoryListRep;
import com.pelbelio.news.mobile.base.rep.LiveRep;
import com.pelbelio.news.mobile.base.rep.LiveTypeRep;
import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.live_xm.pojo.AddLiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.AddVideoCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.AlbumHeadResp;
import com.pelbelio.news.mobile.live_xm.pojo.AlbumListRes;
import com.pelbelio.news.mobile.live_xm.pojo.ApiRes;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.DeletePraiseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GetCode;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicResp;
import com.pelbelio.news.mobile.live_xm.pojo.ImageRequest;
import com.pelbelio.news.mobile.live_xm.pojo.LikeLiveRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveFeature;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.pojo.PicLive;
import com.pelbelio.news.mobile.live_xm.pojo.PraiseResult;
import com.pelbelio.news.mobile.live_xm.pojo.ShortVideoResp;
import com.pelbelio.news.mobile.live_xm.pojo.StarLiveRes;
import com.pelbelio.news.mobile.live_xm.pojo.SubscribeLive;
import com.pelbelio.news.mobile.live_xm.pojo.TResult;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.pojo.VideoDetailRes;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixResp;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The paths of the video, audio and live module on the app's server (fcvideo/, live/).
 */
public interface ApiService {

    // --- video channels, lists and details ---

    @GET("fcvideo/Plate/plateList")
    Observable<ApiRes<List<VideoCategory>>> getCategory(@Query("status") int status, @Query("is_show") int isShow,
                                                       @Query("is_audio") Integer isAudio);

    /** A channel's first page: its sections (plates) and its own items. */
    @GET("fcvideo/Video/videoFirstList")
    Observable<VideoPlateResult> getVideoFirstList(@Query("plate_id") int plateId, @Query("member_id") Integer memberId,
                                                   @Query("state") int state, @Query("area_code") String areaCode);

    /** One section's items, a page at a time. */
    @GET("fcvideo/Video/videoList")
    Observable<VideoPlateResult> getVideoMoreList(@Query("plate_id") int plateId, @Query("index") int index,
                                                  @Query("page_size") int pageSize, @Query("member_id") Integer memberId,
                                                  @Query("state") int state, @Query("area_code") String areaCode);

    /**
     * Same path as getVideoMoreList, with the extra is_short query always sent; the two methods
     * let a caller choose whether the server receives that flag.
     */
    @GET("fcvideo/Video/videoList")
    Observable<VideoPlateResult> getVideoDyMoreList(@Query("plate_id") int plateId, @Query("index") int index,
                                                    @Query("page_size") int pageSize, @Query("member_id") Integer memberId,
                                                    @Query("state") int state, @Query("area_code") String areaCode,
                                                    @Query("is_short") int isShort);

    /**
     * Pages through a feed next to a given video_id; only member_id may be null, and every other
     * value is always sent.
     */
    @GET("fcvideo/Video/shortVideoList")
    Observable<ShortVideoResp> getShortVideoItems(@Query("media_cls") int mediaCls, @Query("media_type") int mediaType,
                                                  @Query("matrix_id") int matrixId, @Query("member_id") Integer memberId,
                                                  @Query("video_id") int videoId, @Query("index") int index,
                                                  @Query("page_size") int pageSize);

    /**
     * matrix_id and video_id are always sent, while memberId and areaCode are left out when null.
     */
    @GET("fcvideo/Video/videoInfo")
    Observable<VideoDetailRes> getVideoDetail(@Query("video_id") int videoId, @Query("member_id") Integer memberId,
                                              @Query("area_code") String areaCode, @Query("matrix_id") int matrixId);

    /** Counts a view, a share ("forward_num") and the like. */
    @POST("fcvideo/Video/incVideoNum")
    @FormUrlEncoded
    Observable<BaseResult> incVideoNum(@Field("member_id") int memberId, @Field("video_id") int videoId,
                                       @Field("type") String type);

    /**
     * Both form fields are required primitives, and the response is only the generic BaseResult.
     */
    @POST("fcvideo/Video/scanShortVideo")
    @FormUrlEncoded
    Observable<BaseResult> scanShortVideo(@Field("video_id") int videoId, @Field("member_id") int memberId);

    /**
     * Same field pair as scanShortVideo, posted to the like path.
     */
    @POST("fcvideo/Video/likeVideo")
    @FormUrlEncoded
    Observable<BaseResult> likeVideo(@Field("video_id") int videoId, @Field("member_id") int memberId);

    /**
     * The praise calls take a caller-built RequestBody, so its content and media type are sent
     * exactly as given; Retrofit rejects null keys or values in the header map.
     */
    @POST("fcvideo/Praise/addPraise")
    Observable<AddPraiseResult> addVideoPraise(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The delete variants answer with an APIResult wrapping a list of strings, rather than
     * AddPraiseResult.
     */
    @POST("fcvideo/Praise/deletePraise")
    Observable<APIResult<List<String>>> deleteVideoPraise(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The header map and body have the same shape as addVideoPraise, but this call targets a
     * comment.
     */
    @POST("fcvideo/Praise/addCommentPraise")
    Observable<AddPraiseResult> addCommentPraise(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Mirrors deleteVideoPraise for comment praise.
     */
    @POST("fcvideo/Praise/deleteCommentPraise")
    Observable<APIResult<List<String>>> deleteCommentPraise(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    // --- audio albums ---

    @GET("fcvideo/Theme/listsFront")
    Observable<AlbumListRes> listsFront(@Query("theme_id") int themeId, @Query("page_size") int pageSize,
                                        @Query("index") int index);

    /**
     * Fetches one theme's header data; listsFront pages through its items.
     */
    @GET("fcvideo/Theme/themeInfoFront")
    Observable<AlbumHeadResp> themeInfoFront(@Query("theme_id") int themeId);

    // --- comments ---

    @GET("fcvideo/Comment/firstCommentList")
    Observable<APIResult<VideoCommentResult>> getFirstVideoComment(@QueryMap Map<String, Object> param);

    /**
     * Retrofit throws IllegalArgumentException if the map holds a null key or value, so callers
     * must drop absent parameters before the call.
     */
    @GET("fcvideo/Comment/secondCommentList")
    Observable<APIResult<VideoCommentResult>> getSecondVideoComment(@QueryMap Map<String, Object> param);

    /**
     * Paged comment list filtered by pid; memberId is left out when null.
     */
    @GET("fcvideo/Comment/commentList")
    Observable<VideoCommentResult> getVideoComments(@Query("video_id") int videoId, @Query("pid") int pid,
                                                               @Query("member_id") Integer memberId, @Query("index") int index,
                                                               @Query("page_size") int pageSize);

    /**
     * Shares its path with commentVideo. Here pid is a String, so a null pid leaves the field out
     * entirely, and the reply is parsed as AddVideoCommentRes.
     */
    @POST("fcvideo/Comment/addComment")
    @FormUrlEncoded
    Observable<AddVideoCommentRes> addVideoComment(@Field("video_id") int videoId, @Field("member_id") int memberId,
                                                   @Field("pid") String pid, @Field("comment_content") String comment);

    /**
     * Same path and field names as addVideoComment, but pid is an int that is always sent and the
     * reply is a plain BaseResult.
     */
    @POST("fcvideo/Comment/addComment")
    @FormUrlEncoded
    Observable<BaseResult> commentVideo(@Field("video_id") int videoId, @Field("member_id") int memberId,
                                        @Field("comment_content") String comment, @Field("pid") int pid);

    /**
     * Sends only the comment id; no member is identified in this request.
     */
    @POST("fcvideo/Comment/deleteComment")
    @FormUrlEncoded
    Observable<BaseResult> deleteComment(@Field("comment_id") int commentId);

    /**
     * Its path sits outside fcvideo/. The int fields are always sent, and any null String argument
     * is left out of the form.
     */
    @POST("api/Report/addReport")
    @FormUrlEncoded
    Observable<BaseResult> report(@Field("member_id") int memberId, @Field("member_name") String memberName,
                                  @Field("comment_id") int commentId, @Field("comment_content") String commentContent,
                                  @Field("reported_member_id") int reportedMemberId,
                                  @Field("reported_member_name") String reportedMemberName,
                                  @Field("module") String module, @Field("report_content") String reportContent);

    // --- stars, footprints, points, matrix ---

    @POST("member/memberstar/addStar")
    @FormUrlEncoded
    Observable<PraiseResult> addStar(@Field("video_id") int videoId, @Field("member_id") int memberId,
                                     @Field("is_video") boolean isVideo, @Field("src_path") String srcPath,
                                     @Field("star_info") String starInfo);

    /**
     * Removes by video and member only, while addStar also sends src_path, star_info and is_video.
     */
    @POST("member/memberstar/deleteStar")
    @FormUrlEncoded
    Observable<DeletePraiseResult> deleteStar(@Field("video_id") int videoId, @Field("member_id") int memberId);

    /**
     * The content id is sent as news_id, and type with app_id tells the server which module the
     * footprint belongs to.
     */
    @POST("member/memberfootprint/addFootprint")
    @FormUrlEncoded
    Observable<BaseResult> addFootprint(@Field("news_id") int newsId, @Field("member_id") int memberId,
                                        @Field("title") String title, @Field("intro") String intro,
                                        @Field("pic") String pic, @Field("app_id") String appId,
                                        @Field("type") int type, @Field("param_str") String paramStr,
                                        @Field("url") String url);

    /**
     * All four fields are always sent; a null appId is left out.
     */
    @POST("member/Member/addPoint")
    @FormUrlEncoded
    Observable<BaseResult> addPoint(@Field("member_id") int memberId, @Field("content_id") int contentId,
                                    @Field("app_id") String appId, @Field("type") int type);

    /**
     * Looks up by member only, and the reply type comes from the news module.
     */
    @GET("fcmatrix/Matrix/getMatrixId")
    Observable<MatrixResp> getMatrixId(@Query("member_id") int memberId);

    /**
     * Follow and cancel send the same two form fields to different paths.
     */
    @POST("fcmatrix/Matrix/followMatrix")
    @FormUrlEncoded
    Observable<BaseResult> followMatrix(@Field("matrix_id") int matrixId, @Field("member_id") int memberId);

    @POST("fcmatrix/Matrix/cancelFollowMatrix")
    @FormUrlEncoded
    Observable<BaseResult> cancelFollowMatrix(@Field("matrix_id") int matrixId, @Field("member_id") int memberId);

    /** The usage report (CountUtils). */
    @POST
    @FormUrlEncoded
    Observable<Object> tongji(@Url String url, @Field("a") String a, @Field("b") String b,
                              @Field("c") String c, @Field("d") String d, @Field("e") String e);

    // --- live ---

    @POST("live/Live/getPermission")
    @FormUrlEncoded
    Observable<PermissonRep> getPermission(@FieldMap Map<String, Object> param);

    /**
     * The v1 list sends no headers and no plate filter; Api2.getLiveListV2 adds both.
     */
    @GET("live/Live/liveList")
    Observable<BaseRep<List<LiveDetailsRes>>> getLiveList(@Query("site_code") String siteCode, @Query("index") int index,
                                                          @Query("member_id") Integer memberId);

    /**
     * sign is sent as a query value along with the ids, and memberId may be null.
     */
    @GET("live/Live/liveInfo")
    Observable<LiveDetailsRes> getLiveDetails(@Query("live_id") int liveId, @Query("member_id") Integer memberId,
                                              @Query("sign") String sign);

    /**
     * Posts the same live_id and sign pair that getLiveDetails sends as a query.
     */
    @POST("live/Live/quitLive")
    @FormUrlEncoded
    Observable<BaseResult> quitLive(@Field("live_id") int liveId, @Field("sign") String sign);

    /**
     * Paged live comments; state is always sent, while memberId may be null.
     */
    @GET("live/Comment/commentList")
    Observable<LiveCommentRes> getCommentList(@Query("live_id") int liveId, @Query("index") int index,
                                              @Query("page_size") int pageSize, @Query("member_id") Integer memberId,
                                              @Query("state") int state);

    /**
     * The reply wraps a PicLive.Page in TResult, paged by index and page_size.
     */
    @GET("live/Graphic/picLiveList")
    Observable<TResult<PicLive.Page>> getLiveImageTextList(@Query("live_id") int liveId, @Query("page_size") int pageSize,
                                                      @Query("index") int index);

    /** The lives shown on a live's "feature" tab. */
    @GET("live/Live/featureList")
    Observable<TResult<List<LiveFeature>>> getLiveFeatureList(@Query("live_id") int liveId);

    /**
     * Both fields are required, and the reply has its own LikeLiveRes type.
     */
    @POST("live/Live/likeLive")
    @FormUrlEncoded
    Observable<LikeLiveRes> likeLive(@Field("live_id") int liveId, @Field("member_id") int memberId);

    /**
     * type is an int that is always sent alongside the star details.
     */
    @POST("live/Live/starLive")
    @FormUrlEncoded
    Observable<StarLiveRes> starLive(@Field("live_id") int liveId, @Field("member_id") int memberId,
                                     @Field("type") int type, @Field("src_path") String srcPath,
                                     @Field("star_info") String starInfo);

    /**
     * Sends the commenter's name and head picture with the text.
     */
    @POST("live/Comment/addComment")
    @FormUrlEncoded
    Observable<AddLiveCommentRes> addLiveComment(@Field("live_id") int liveId, @Field("member_id") int memberId,
                                                 @Field("content") String content, @Field("member_name") String memberName,
                                                 @Field("head_pic") String headPic);

    /**
     * SubscribeLive is sent as a JSON body, with no headers, unlike subscribeLiveV2.
     */
    @POST("live/Live/subscribeLive")
    Observable<BaseResult> subscribeLive(@Body SubscribeLive live);

    /**
     * The GetCode body is sent as JSON, like subscribeLive.
     */
    @POST("live/Live/subscribeCode")
    Observable<BaseResult> subscribeCode(@Body GetCode code);

    /**
     * FieldMap entries become form fields, and a null key or value makes Retrofit throw.
     */
    @POST("live/Live/historyList")
    @FormUrlEncoded
    Observable<HistoryListRep> getHistoryList(@FieldMap Map<String, Object> param);

    /**
     * memberId is a primitive here, so it is always sent, unlike the boxed one in getLiveList.
     */
    @GET("live/Live/liveTypeList")
    Observable<LiveTypeRep> getLiveTypeList(@Query("site_code") String siteCode, @Query("member_id") int memberId);

    /**
     * Multipart, like createQiniuLiveV2 but without headers; the image part must carry its own
     * name.
     */
    @POST("live/Live/createLive")
    @Multipart
    Observable<LiveRep> createQiniuLive(@PartMap Map<String, RequestBody> param, @Part MultipartBody.Part image);

    /**
     * The same three fields as openOffLiveV2, with no header map.
     */
    @POST("live/Live/openOffLive")
    @FormUrlEncoded
    Observable<LiveOnOffRep> openOffLive(@Field("member_id") int memberId, @Field("live_id") int liveId,
                                         @Field("status") int status);

    /**
     * The ImageRequest is sent as a JSON body.
     */
    @POST("live/Graphic/sendLiveImage")
    Observable<BaseResult> sendLiveImage(@Body ImageRequest request);

    /**
     * Identifies the caller with site_code and member_id queries, where the Api2 version uses a
     * domain header instead.
     */
    @GET("live/Graphic/imageTextList")
    Observable<TResult<GraphicResp>> imageTextList(@Query("site_code") String siteCode, @Query("index") int index,
                                                   @Query("member_id") int memberId, @Query("live_id") int liveId);

    /**
     * Form-encoded, with id as the item key, whereas Api2.delImageText posts a JSON
     * UpdatePicRequest.
     */
    @POST("live/Graphic/delImageText")
    @FormUrlEncoded
    Observable<BaseResult> delImageText(@Field("site_code") String siteCode, @Field("member_id") int memberId,
                                        @Field("id") int id);

    /**
     * site_code and member_id go in the query string, and the caller's RequestBody is sent exactly
     * as given, because the method is not form-encoded.
     */
    @POST("live/Graphic/updateImageText")
    Observable<BaseResult> updateImageText(@Query("site_code") String siteCode, @Query("member_id") int memberId,
                                           @Body RequestBody body);
}
