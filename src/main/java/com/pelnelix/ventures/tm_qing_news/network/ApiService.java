/*
 * Declares Retrofit endpoints, each returning an RxJava2 Observable that sends its request only
 * when subscribed. Relative paths resolve against the base URL of whichever Retrofit instance
 * creates the proxy, while methods with an @Url parameter take their full address from the caller.
 * A null boxed @Query or @Field value is left out of the request, but primitives are always sent.
 * Every @FormUrlEncoded method needs at least one @Field, or Retrofit rejects it when it builds
 * that method.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.tm_qing_news.pojo.AddCommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.AddHotCommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.AddHotLikeRes;
import com.pelnelix.ventures.tm_qing_news.pojo.AreaPlate;
import com.pelnelix.ventures.tm_qing_news.pojo.AreaResp;
import com.pelnelix.ventures.tm_qing_news.pojo.AttenReturnBean;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.CommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.HotCommentPage;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationDetailsRes;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationRes;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Menu;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTag;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityPostBean;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendResp;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.TMWeather;
import com.pelnelix.ventures.tm_qing_news.pojo.TResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Theme;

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
 * Return types vary between bare beans, BaseResult and the generic TResult wrapper, and Retrofit
 * reads the full parameterised type from each declaration for the converter.
 */
public interface ApiService {
    /**
     * Posts to the same path that getInformationList reads, but as a form filtered by class_id
     * instead of plate_id. A null classId, key or areaCode is dropped from the form.
     */
    @POST("fcinformation/Information/informationListFront")
    @FormUrlEncoded
    Observable<InformationRes> getInformationListByClass(@Field("class_id") Long classId,
                                                         @Field("index") int index,
                                                         @Field("member_id") int memberId,
                                                         @Field("page_size") int pageSize,
                                                         @Field("state") int state,
                                                         @Field("key") String key,
                                                         @Field("area_code") String areaCode);

    /**
     * Every argument becomes a query entry. With plateId, key and areaCode all null, the query is
     * only ?index=1&member_id=0&page_size=10&state=1 for those sample numbers.
     */
    @GET("fcinformation/Information/informationListFront")
    Observable<InformationRes> getInformationList(@Query("plate_id") Integer plateId,
                                                  @Query("index") int index,
                                                  @Query("member_id") int memberId,
                                                  @Query("page_size") int pageSize,
                                                  @Query("state") int state,
                                                  @Query("key") String key,
                                                  @Query("area_code") String areaCode);

    /**
     * memberId is boxed, so null drops member_id, while matrix_id is always sent, even as 0.
     */
    @GET("fcinformation/Information/informationInfoFront")
    Observable<InformationDetailsRes> getInfoDetails(@Query("information_id") int informationId, @Query("member_id") Integer memberId, @Query("matrix_id") int matrixId);

    /**
     * The fixed status=1 stays in the path and Retrofit appends the arguments after it, e.g.
     * v2plateList?status=1&member_id=5&build_type=2; a null m or b leaves that key out.
     */
    @GET("fcinformation/Plate/v2plateList?status=1")
    Observable<PCategory> getCategory(@Query("member_id") Integer m, @Query("build_type") Integer b);

    /**
     * Same plate list as getCategory but narrowed by plate_id, which is a primitive and so always
     * present.
     */
    @GET("fcinformation/Plate/v2plateList?status=1")
    Observable<PCategory> getCategoryByPlateId(@Query("member_id") Integer member_id, @Query("plate_id") int plate_id);

    /**
     * Paged by index and page_size; all five values are primitives, so each is always in the
     * query.
     */
    @GET("fcinformation/Comment/commentList")
    Observable<CommentRes> getCommentList(@Query("information_id") int information_id,
                                          @Query("login_member_id") int login_member_id,
                                          @Query("index") int index,
                                          @Query("page_size") int page_size,
                                          @Query("status") int status);

    /**
     * The first argument goes out as comment_id, not information_id, and the replies are decoded
     * into the same CommentRes type as getCommentList.
     */
    @GET("fcinformation/Comment/commentDetail")
    Observable<CommentRes> getSubCommentList(@Query("comment_id") int information_id,
                                             @Query("login_member_id") int login_member_id,
                                             @Query("index") int index,
                                             @Query("page_size") int page_size,
                                             @Query("status") int status);

    /**
     * pid is boxed: null omits it from the form, otherwise it is sent alongside the content.
     */
    @FormUrlEncoded
    @POST("fcinformation/Comment/addComment")
    Observable<AddCommentRes> sendComment(@Field("information_id") int information_id,
                                          @Field("member_id") int member_id,
                                          @Field("comment_content") String comment_content,
                                          @Field("pid") Integer pid);

    /**
     * addHotLike posts to this same path with long ids and decodes a TResult<AddHotLikeRes>
     * instead of a BaseResult.
     */
    @FormUrlEncoded
    @POST("fcinformation/Comment/addLike")
    Observable<BaseResult> addLike(@Field("comment_id") int comment_id, @Field("member_id") int member_id);

    /**
     * deleteHotLike also posts here, sending the same two fields as longs.
     */
    @FormUrlEncoded
    @POST("fcinformation/Comment/deleteLike")
    Observable<BaseResult> deleteLike(@Field("comment_id") int comment_id, @Field("member_id") int member_id);

    /**
     * Keyed by information_id rather than comment_id, so it targets the article, not a comment.
     */
    @FormUrlEncoded
    @POST("fcinformation/Informationlike/addLike")
    Observable<BaseResult> addInformationLike(@Field("information_id") int information_id,
                                              @Field("member_id") int member_id);

    /**
     * Sends the same two fields as addInformationLike.
     */
    @FormUrlEncoded
    @POST("fcinformation/Informationlike/deleteLike")
    Observable<BaseResult> deleteInformationLike(@Field("information_id") int information_id,
                                                 @Field("member_id") int member_id);

    /**
     * The whole address comes from url, and any of the five String fields that is null is left
     * out. The reply is decoded into a plain Object because no response type is fixed.
     */
    @FormUrlEncoded
    @POST
    Observable<Object> tongji(@Url String url, @Field("a") String a, @Field("b") String b,
                              @Field("c") String c, @Field("d") String d, @Field("e") String e);

    /**
     * Retrofit sends the boolean as the text true or false under native. addThemeStar sends that
     * field from a String and addFootprint from an int.
     */
    @FormUrlEncoded
    @POST("fcinformation/Informationstar/addStar")
    Observable<BaseResult> addStar(@Field("information_id") int information_id,
                                   @Field("member_id") int member_id,
                                   @Field("native") boolean nat,
                                   @Field("src") String src,
                                   @Field("paramStr") String paramStr,
                                   @Field("type") int type);

    /**
     * Needs only the two ids, unlike the six fields addStar posts.
     */
    @FormUrlEncoded
    @POST("fcinformation/Informationstar/deleteStar")
    Observable<BaseResult> deleteStar(@Field("information_id") int information_id,
                                      @Field("member_id") int member_id);

    /**
     * Served from the fcvideo path yet decoded into the same InformationRes as the article lists;
     * key is dropped when null.
     */
    @GET("fcvideo/video/videoListFront")
    Observable<InformationRes> videoListFront(@Query("index") int index, @Query("key") String key);

    /**
     * Same shape as incThemeInInformationNum and incVideoNum, with only the path and the id field
     * name differing; words is omitted when null.
     */
    @FormUrlEncoded
    @POST("fcinformation/Information/incNum")
    Observable<BaseResult> incInformationNum(@Field("member_id") int mMemberId,
                                             @Field("information_id") int information_id,
                                             @Field("words") String words);

    /**
     * Posts the same three fields as incInformationNum to the Themeinformation path.
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformation/incNum")
    Observable<BaseResult> incThemeInInformationNum(@Field("member_id") int mMemberId,
                                                    @Field("information_id") int information_id,
                                                    @Field("words") String words);

    /**
     * Sends video_id where the two article versions send information_id.
     */
    @FormUrlEncoded
    @POST("fcvideo/Video/incNum")
    Observable<BaseResult> incVideoNum(@Field("member_id") int mMemberId,
                                       @Field("video_id") int video_id,
                                       @Field("words") String words);

    /**
     * All four fields go out except from_component when it is null.
     */
    @FormUrlEncoded
    @POST("fcpublic/Memberpoint/addPoint")
    Observable<BaseResult> addPoint(@Field("member_id") int member_id,
                                    @Field("article") int article,
                                    @Field("from_component") String from_component,
                                    @Field("type") int type);

    /**
     * A null code drops authorize_code, leaving plate_id as the only field.
     */
    @FormUrlEncoded
    @POST("fcinformation/Api/checkAuthorizeCode")
    Observable<BaseResult> checkAuthorizeCode(@Field("plate_id") int plateId, @Field("authorize_code") String code);

    /**
     * Uses the camel-case pageSize key, not page_size as the list calls above do, so the two names
     * are not interchangeable.
     */
    @GET("fcinformation/Api/getIndexList")
    Observable<Plates> getIndexList(@Query("plate_id") int plateId,
                                    @Query("member_id") int memberId,
                                    @Query("area_code") String areaCode,
                                    @Query("pageSize") int pageSize);


    /**
     * The area list arrives inside TResult, so callers unwrap it before use.
     */
    @GET("fcinformation/area/index")
    Observable<TResult<List<AreaResp>>> getAreaCode(@Query("pid") int pid);

    /**
     * format=0 is fixed in the path and name is appended, e.g. area/index?format=0&name=X.
     */
    @GET("fcinformation/area/index?format=0")
    Observable<TResult<List<AreaResp>>> searchAreaCode(@Query("name") String name);

    /**
     * Paged by index alone; no page size is sent.
     */
    @GET("fcinformation/area/informationList")
    Observable<AreaPlate> getInformations(@Query("code") String code, @Query("index") int index);

    /**
     * member_id is a primitive, so it is always in the query.
     */
    @GET("fcmatrix/appmatrix/getIdentityMatrix")
    Observable<MatrixResp> getMatrixId(@Query("member_id") int memberId);

    /**
     * Takes the same single member_id query as getMatrixId but decodes a Menu.
     */
    @GET("fcmatrix/client/getPublishMenu")
    Observable<Menu> getPublishMenu(@Query("member_id") int memberId);

    /**
     * With no arguments, the request URL is just this relative path under the base URL.
     */
    @GET("fcmatrix/appmatrix/getSetting")
    Observable<MatrixConfig> getSetting();

    /**
     * Same six fields as addStar, but native comes from a String, so the caller sets its exact
     * text and a null drops it.
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationstar/addStar")
    Observable<BaseResult> addThemeStar(@Field("information_id") int informationId,
                                        @Field("member_id") int memberId,
                                        @Field("native") String isNative,
                                        @Field("src") String src,
                                        @Field("paramStr") String paramStr,
                                        @Field("type") int type);

    /**
     * Needs only the two ids to undo addThemeStar.
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationstar/deleteStar")
    Observable<BaseResult> deleteThemeinStar(@Field("information_id") int informationId,
                                             @Field("member_id") int memberId);

    /**
     * Both follow calls are GETs with the ids in the query string; this one decodes a BaseResult,
     * while followMatrix decodes an AttenReturnBean.
     */
    @GET("fcmatrix/api/cancelFollowMatrix")
    Observable<BaseResult> cancelFollowMatrix(@Query("matrix_id") int matrixId,
                                              @Query("member_id") int app_member_id);

    @GET("fcmatrix/api/followMatrix")
    Observable<AttenReturnBean> followMatrix(@Query("matrix_id") int matrixId,
                                             @Query("member_id") int app_member_id);

    /**
     * Nine form fields: the five Strings are dropped when null, while article_id, member_id,
     * native and article_type always go out.
     */
    @FormUrlEncoded
    @POST("fcpublic/Memberfootprint/addfootprint")
    Observable<BaseResult> addFootprint(@Field("article_id") int article_id,
                                        @Field("member_id") int member_id,
                                        @Field("title") String title,
                                        @Field("intro") String intro,
                                        @Field("pic") String pic,
                                        @Field("app_id") String app_id,
                                        @Field("native") int isNative,
                                        @Field("paramStr") String paramStr,
                                        @Field("article_type") int article_type);

    /**
     * The full address comes from url, with area as the only appended query; a null code leaves
     * the url unchanged.
     */
    @GET
    Observable<TMWeather> getWeather(@Url String url, @Query("area") String code);

    //======================专题================================


    /**
     * 添加专题下资讯评论
     */
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/addComment")
    Observable<AddCommentRes> sendThemeComment(@Field("information_id") int information_id,
                                               @Field("member_id") int member_id,
                                               @Field("comment_content") String comment_content,
                                               @Field("pid") Integer pid);

    /**
     * 专题下资讯评论列表
     */
    @GET("fcinformation/Themecomment/commentList")
    Observable<CommentRes> getThemeCommentList(@Query("information_id") int information_id,
                                               @Query("login_member_id") int login_member_id,
                                               @Query("index") int index,
                                               @Query("page_size") int page_size,
                                               @Query("status") int status);

    /**
     * 专题下资讯评论详情
     */
    @GET("fcinformation/Themecomment/commentDetail")
    Observable<CommentRes> getThemeSubCommentList(@Query("comment_id") int information_id,
                                                  @Query("login_member_id") int login_member_id,
                                                  @Query("index") int index,
                                                  @Query("page_size") int page_size,
                                                  @Query("status") int status);

    /**
     * 添加专题下资讯评论点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/addLike")
    Observable<BaseResult> addThemeLike(@Field("comment_id") int comment_id, @Field("member_id") int member_id);

    /**
     * 删除专题下资讯评论点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/deleteLike")
    Observable<BaseResult> deleteThemeLike(@Field("comment_id") int comment_id, @Field("member_id") int member_id);

    /**
     * 添加专题资讯点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationlike/addLike")
    Observable<BaseResult> addThemeInformationLike(@Field("information_id") int information_id,
                                                   @Field("member_id") int member_id);

    /**
     * 删除专题资讯点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationlike/deleteLike")
    Observable<BaseResult> deleteThemeInformationLike(@Field("information_id") int information_id,
                                                      @Field("member_id") int member_id);

    /**
     * 专题详情
     */
    @GET("fcinformation/Themeinformation/informationInfo")
    Observable<InformationDetailsRes> getThemeInfoDetails(@Query("information_id") int information_id, @Query("member_id") Integer member_id);

//======================专题================================

    /**
     * 获取服务详情
     */
    @GET("fcfind/Service/serviceInfo")
    Observable<TResult<ServiceInfo>> serviceInfo(@Query("service_id") int service_id);

    /**
     * GET on a caller-supplied url: the four String queries are dropped when null, and index is
     * always sent.
     */
    @GET
    Observable<RecommendResp> recommendList(@Url String url,
                                            @Query("app_id") String app_id,
                                            @Query("type") String type,
                                            @Query("device_uuid") String deviceUuid,
                                            @Query("user_code") String user_code,
                                            @Query("index") int index);

    /**
     * The ids are longs, and the commponents argument is sent under the components key.
     */
    @FormUrlEncoded
    @POST("fcpublic/report/save")
    Observable<BaseResult> report(@Field("member_id") long member_id,
                                  @Field("member_name") String username,
                                  @Field("comment_id") long comment_id,
                                  @Field("comment_content") String comment_content, @Field("comment_member_id") long comment_member_id,
                                  @Field("comment_member_name") String comment_member_name,
                                  @Field("components") String commponents,
                                  @Field("report_content") String report_content);

    /**
     * 显示新闻列表标签
     */
    @GET("fcinformation/infoclass/classListFront")
    Observable<TResult<List<NewsTag>>> getNewsTagList();

    /**
     * 获取热门评论
     */
    @GET("fcinformation/commentApi/hot")
    Observable<TResult<HotCommentPage>> queryHotComment(@Query("day") String day,
                                                        @Query("page") int page,
                                                        @Query("per_page") int per_page);

    /**
     * 获取专题列表
     *
     * @param theme_id 专题id
     * @param index    当前页数
     * @param status   状态
     */
    @GET("fcinformation/Themeinformation/informationList")
    Observable<TResult<Theme>> queryThemeList(@Query("theme_id") int theme_id, @Query("index") int index, @Query("page_size") int page_size, @Query("status") int status);


    /**
     * 给评论点赞
     *
     * @param member_id  用户的id
     * @param comment_id 评论的id
     */
    @FormUrlEncoded
    @POST("fcinformation/Comment/addLike")
    Observable<TResult<AddHotLikeRes>> addHotLike(@Field("member_id") long member_id, @Field("comment_id") long comment_id);

    /**
     * 取消评论点赞
     *
     * @param member_id  用户的id
     * @param comment_id 评论的id
     */
    @FormUrlEncoded
    @POST("fcinformation/Comment/deleteLike")
    Observable<BaseResult> deleteHotLike(@Field("member_id") long member_id, @Field("comment_id") long comment_id);

    /**
     * 发送评论
     *
     * @param information_id  新闻的id
     * @param member_id       用户的id
     * @param pid             评论的父类id
     * @param comment_content 评论的内容
     */
    @POST("fcinformation/Comment/addComment")
    @FormUrlEncoded
    Observable<TResult<AddHotCommentRes>> addHotComment(@Field("information_id") long information_id, @Field("member_id") long member_id, @Field("pid") long pid, @Field("comment_content") String comment_content);

    /**
     * Deletion is a GET to the fcmatrix path with the comment id in the query string.
     */
    @GET("fcmatrix/appinfo/deleteComment")
    Observable<BaseResult> deleteComment(@Query("comment_id") int comment_id);

    @POST
    Observable<List<PersonalityBean>> getPersonality(@Url String url,
                                                     @Query("requestID") String requestID,
                                                     @Query("sceneID") String sceneId,
                                                     @Query("userID") String userId,
                                                     @Body PersonalityPostBean postBean);


}
