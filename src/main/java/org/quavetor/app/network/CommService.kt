/*
 * Retrofit declarations for the report feature's server calls: file and attachment uploads, report
 * create, edit and delete, paged lists, details, comments, likes, collecting, dynamics, search,
 * config and a points update. Every method returns an RxJava Observable. The project's call
 * adapter reads each reply as an envelope and emits only its data, so the declared type parameter
 * is that data's type. Any is used where no data type is declared.
 */
package org.quavetor.app.network

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.quavetor.app.model.Category
import org.quavetor.app.model.Comment
import org.quavetor.app.model.ConfigResult
import org.quavetor.app.model.Disclose
import org.quavetor.app.model.Dynamic
import org.quavetor.app.model.PageResult
import org.quavetor.app.model.SpecialColumn
import org.quavetor.app.model.UpploadResult
import org.quavetor.lib.constant.CommConstants
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 报料接口（应答为 {code, data, message}，由 CustomClient 的适配器取出 data）
 */
interface CommService {

    /**
     * The caller builds each of the four parts, so the part names and the file's media type are
     * set there; the reply carries the attachment id and path.
     */
    @Multipart
    @POST("disclose/api/uploadFile")
    fun uploadFile(@Part file: MultipartBody.Part, @Part type: MultipartBody.Part,
                   @Part channelId: MultipartBody.Part, @Part uid: MultipartBody.Part): Observable<UpploadResult>

    /**
     * Sends only a type and a URL, with no file bytes, and gets back the same att_id/path pair as
     * uploadFile.
     */
    @FormUrlEncoded
    @POST("disclose/api/addAttachment")
    fun uploadFileNew(@Field("type") type: Int, @Field("url") url: String): Observable<UpploadResult>

    @FormUrlEncoded
    @POST("disclose/api/create")
    fun createDisclose(@Field("photo") photo: String?, @Field("nickname") nickname: String?,
                       @Field("burst_content") burst_content: String?, @Field("category_id") category_id: Int?,
                       @Field("type") type: Int?, @Field("address") address: String?,
                       @Field("att_id") att_id: String?, @Field("att_type") att_type: Int?,
                       @Field("cover_map") cover_map: String?, @Field("anonymous") anonymous: Int,
                       @Field("special_column_id") special_column_id: String?): Observable<Any>

    /**
     * Takes the same fields as createDisclose, plus the required news_id of the report to change,
     * and has no special_column_id.
     */
    @FormUrlEncoded
    @POST("disclose/api/modify")
    fun modifyDisclose(@Field("news_id") news_id: String, @Field("photo") photo: String?,
                       @Field("nickname") nickname: String?, @Field("burst_content") burst_content: String?,
                       @Field("category_id") category_id: Int?, @Field("type") type: Int?,
                       @Field("address") address: String?, @Field("att_id") att_id: String?,
                       @Field("att_type") att_type: Int?, @Field("cover_map") cover_map: String?,
                       @Field("anonymous") anonymous: Int): Observable<Any>

    /**
     * Kotlin callers can omit page and size, but special_column_id has no default, so it must
     * always be passed, and by name when page is left out.
     */
    @GET("disclose/api/hotList")
    fun getHotDiscloses(@Query("page") page: Int = CommConstants.PAGE_START,
                        @Query("size") size: Int = CommConstants.PAGE_SIZE,
                        @Query("special_column_id") special_column_id: String): Observable<PageResult<Disclose>>

    /**
     * Unlike the hot list, page has no default here, so every caller gives the page.
     */
    @GET("disclose/api/newestList")
    fun getNewestDiscloses(@Query("page") page: Int, @Query("size") size: Int = CommConstants.PAGE_SIZE,
                           @Query("special_column_id") special_column_id: String): Observable<PageResult<Disclose>>

    /**
     * Takes no special column, only the page and size.
     */
    @GET("disclose/api/myList")
    fun getMyDiscloses(@Query("page") page: Int, @Query("size") size: Int = CommConstants.PAGE_SIZE): Observable<PageResult<Disclose>>

    @GET("disclose/api/categoryList")
    fun getDiscloseCategory(): Observable<List<Category>>

    @GET("disclose/api/specialColumnList")
    fun getSpecialColumns(): Observable<List<SpecialColumn>>

    @GET("disclose/api/detail")
    fun getDiscloseDetail(@Query("news_id") news_id: String): Observable<Disclose>

    /**
     * Uses the same news_id query as getDiscloseDetail but a separate path, and both are read as a
     * Disclose.
     */
    @GET("disclose/api/editDetail")
    fun getDiscloseEditDetail(@Query("news_id") news_id: String): Observable<Disclose>

    /**
     * Every field is nullable and nulls are dropped, so any of to_uid, to_nickname and parent_id
     * left null is not sent at all.
     */
    @FormUrlEncoded
    @POST("disclose/api/addComment")
    fun addComment(@Field("news_id") news_id: String?, @Field("photo") photo: String?,
                   @Field("nickname") nickname: String?, @Field("content") content: String?,
                   @Field("to_uid") to_uid: String?, @Field("to_nickname") to_nickname: String?,
                   @Field("parent_id") parent_id: String?): Observable<Any>

    @FormUrlEncoded
    @POST("disclose/api/addFabulous")
    fun addFabulous(@Field("type") type: Int, @Field("to_uid") to_uid: String, @Field("photo") photo: String?,
                    @Field("nickname") nickname: String?, @Field("news_id") news_id: String): Observable<Any>

    @FormUrlEncoded
    @POST("disclose/api/addFabulousComment")
    fun addFabulousComment(@Field("to_uid") to_uid: String, @Field("photo") photo: String?,
                           @Field("nickname") nickname: String?, @Field("comment_id") comment_id: String): Observable<Any>

    /**
     * collect and cancelCollect take the same news_id, and the caller picks which one to call from
     * the current state.
     */
    @FormUrlEncoded
    @POST("disclose/api/collect")
    fun collect(@Field("news_id") news_id: String): Observable<Any>

    @FormUrlEncoded
    @POST("disclose/api/cancelCollect")
    fun cancelCollect(@Field("news_id") news_id: String): Observable<Any>

    /**
     * size is last and has a default, so page, news_id and parent_id are passed by position; a
     * null parent_id is left out of the query.
     */
    @GET("disclose/api/commentList")
    fun getCommentOrReplyList(@Query("page") page: Int, @Query("news_id") news_id: String,
                              @Query("parent_id") parent_id: String?,
                              @Query("size") size: Int = CommConstants.PAGE_SIZE): Observable<PageResult<Comment>>

    @GET("disclose/api/newOneDynamic")
    fun getNewOneDynamic(): Observable<Dynamic>

    @GET("disclose/api/dynamicList")
    fun getDynamicList(@Query("page") page: Int, @Query("size") size: Int = CommConstants.PAGE_SIZE): Observable<PageResult<Dynamic>>

    /**
     * The key is sent as given, so an empty key still makes a request.
     */
    @GET("disclose/api/search")
    fun searchDisclose(@Query("key") key: String, @Query("page") page: Int = CommConstants.PAGE_START,
                       @Query("size") size: Int = CommConstants.PAGE_SIZE): Observable<PageResult<Disclose>>

    @GET("disclose/api/getConfig")
    fun getConfig(): Observable<ConfigResult>

    @FormUrlEncoded
    @POST("disclose/api/delete")
    fun deleteDisclose(@Field("news_id") news_id: String): Observable<Any>

    /**
     * This path is outside disclose/api. The headers come per call as a map, and the body is a
     * prebuilt RequestBody rather than form fields, so the caller sets its encoding.
     */
    @POST("member/Memberpoint/editPoint")
    fun editPoint(@HeaderMap headers: HashMap<String, Any>, @Body body: RequestBody): Observable<Any>
}
