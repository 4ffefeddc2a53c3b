/*
 * Sets up a second Retrofit service for endpoints under the live/ and member/ paths, with the base
 * URL and access key passed in at runtime. Callers run initialize once, then get the service
 * through getService or the internal service property. Both read a lateinit field, so reading it
 * before initialize throws. Each request first gets headers from the token interceptor, then goes
 * through TmEncryptInterceptor and, when debugging is on, a body logger. Most endpoints return
 * Observables of TResp-wrapped results, with paging passed as page and limit.
 */
package com.ixnevex.fc.android.elive.network

import com.ixnevex.fc.android.elive.pojo.Comment
import com.ixnevex.fc.android.elive.pojo.CommentRes
import com.ixnevex.fc.android.elive.pojo.Gift
import com.ixnevex.fc.android.elive.pojo.LineUserWrap
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.ixnevex.fc.android.elive.pojo.LiveInfoConfig
import com.ixnevex.fc.android.elive.pojo.LiveRoom
import com.ixnevex.fc.android.elive.pojo.LiveStatus
import com.ixnevex.fc.android.elive.pojo.Page
import com.ixnevex.fc.android.elive.pojo.Page2
import com.ixnevex.fc.android.elive.pojo.RespHeartId
import com.ixnevex.fc.android.elive.pojo.RoomDetails
import com.ixnevex.fc.android.elive.pojo.SendGift
import com.ixnevex.fc.android.elive.pojo.SimpleLiveRoom
import com.ixnevex.fc.android.elive.pojo.TResp
import com.ixnevex.fc.android.elive.pojo.TxtImgLive
import com.ixnevex.fc.android.elive.pojo.UserInfo
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.config.TMServerConfig
import com.pelnelix.ventures.devkit.TmDevkit
import com.pelnelix.ventures.devkit.network.TmEncryptInterceptor
import com.pelnelix.ventures.devkit.network.TmHostNameVerifier
import com.pelnelix.ventures.inf.SSLHelper
import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

object SaasApi {
    /**
     * Only initialize sets this. Being lateinit lets isInitialize tell whether setup has happened,
     * and reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mService: ApiService
    @JvmField
    var sDebugEnable = false
    private var sSaasDomain = ""
    /**
     * The interceptor reads this on every request, so it always holds the key from the first
     * initialize call that got past the guard.
     */
    private var sAccessKey = ""
    @JvmStatic
    fun initialize(domain: String, accessKey: String) {
        // Only the first call takes effect. Later calls return here, even with a different domain
        // or key, and the existing service, headers and debug setting stay as they were.
        if (isInitialize()) {
            return
        }
        sSaasDomain = domain
        sAccessKey = accessKey
        // Read and connect time out after ten seconds each. The write timeout keeps OkHttp's
        // default.
        val builder = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
        // Custom TLS is used only when the helper asks for it and also returns a factory. If the
        // factory is null, the client keeps the platform's default socket factory and hostname
        // check.
        if (SSLHelper.needSSL) {
            val context = TmDevkit.getInstance().applicationContext
            val sslSocketFactory = SSLHelper.getSSLSocketFactory(context)
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory)
                builder.hostnameVerifier(TmHostNameVerifier())
            }
        }
        // Application interceptors run in the order they were added. So the token headers are
        // already on the request when TmEncryptInterceptor sees it, and the logger, added last,
        // logs the request after both changes.
        builder.addInterceptor(SaasTokenInterceptor())
        builder.addInterceptor(TmEncryptInterceptor())
        if (sDebugEnable) {
            val logInterceptor = HttpLoggingInterceptor()
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logInterceptor)
        }
        val okHttpClient = builder.build()
        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(SGsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(domain)
            .build()
        mService = retrofit.create(ApiService::class.java)
    }

    /**
     * Tells whether mService has been assigned. The same check is the guard that makes initialize
     * a one-time call.
     */
    fun isInitialize(): Boolean = ::mService.isInitialized

    /**
     * Returns the same instance as getService, but internal visibility limits this property to the
     * module.
     */
    internal val service: ApiService
        get() = mService

    fun getService(): ApiService = mService

    /**
     * Paths are relative to the domain passed to initialize. Retrofit leaves out null Query and
     * Field values, but throws when the call is built if a Path value such as a null id is passed.
     * onlineHeart is the only endpoint whose body is not wrapped in TResp.
     */
    interface ApiService {
        /**
         * 获取栏目详情
         */
        @GET("live/api/index/{id}")
        fun getRoomDetails(@Path("id") id: Long?): Observable<TResp<RoomDetails>>

        /**
         * 获取直播间状态
         */
        @GET("live/api/index/getLiveStatus")
        fun getLiveStatus(@Query("id") liveId: Long?): Observable<TResp<LiveStatus>>

        /**
         * 获取礼物列表
         */
        @GET("live/api/presents/list")
        fun getGiftList(): Observable<TResp<List<Gift>>>

        /**
         * 直播间送礼物
         */
        @FormUrlEncoded
        @POST("live/api/presents/spend")
        fun sendGift(
            @Field("presents_id") presentsId: Long?,
            @Field("presents_num") presentsNum: Int?,
            @Field("live_id") id: Long?
        ): Observable<TResp<SendGift>>

        /**
         * 直播列表
         */
        @GET("live/api/index/liveList")
        fun queryRecommendList(
            @Query("ids") ids: String?,
            @Query("page") page: Int,
            @Query("limit") limit: Int
        ): Observable<TResp<Page<LiveRoom>>>

        /**
         * 直播间某人信息
         */
        @GET("live/api/presents/liverInfo")
        fun getLiverInfo(@Query("matrixid") matrixId: Long?): Observable<TResp<UserInfo>>

        /**
         * 普通用户
         */
        @GET("live/api/presents/getMyInfo")
        fun getMyInfo(): Observable<TResp<UserInfo>>

        /**
         * 获取评论列表
         */
        @GET("live/api/index/comment")
        fun getComment(
            @Query("live_id") liveId: Long?,
            @Query("scroll_type") scrollType: String,
            @Query("page") page: Int,
            @Query("limit") limit: Int
        ): Observable<TResp<Page<Comment>>>

        /**
         * 添加评论
         */
        @FormUrlEncoded
        @POST("live/api/userlive/comment")
        fun addComment(
            @Field("id") liveId: Long?,
            @Field("content") content: String?
        ): Observable<TResp<CommentRes>>

        /**
         * 贡献列表
         */
        @GET("live/api/presents/spendSort")
        fun getContributionList(
            @Query("live_id") liveId: Long,
            @Query("limit") limit: Int,
            @Query("page") page: Int
        ): Observable<TResp<Page2<UserInfo>>>

        /**
         * 用户信息
         */
        @GET("live/api/presents/userInfo/{id}")
        fun getUserInfo(@Path("id") id: Long?): Observable<TResp<UserInfo>>

        /**
         * 关注/取关
         */
        @FormUrlEncoded
        @POST("live/api/presents/follow")
        fun follow(@Field("matrixid") matrixId: Long, @Field("status") status: Int): Observable<TResp<Any>>

        /**
         * 举报
         */
        @FormUrlEncoded
        @POST("live/api/presents/report")
        fun report(@Field("user_id") userId: Long): Observable<TResp<Any>>

        /**
         * 图文列表
         */
        @GET("live/api/index/imgtxt")
        fun getImgTxtList(
            @Query("id") liveId: Long,
            @Query("page") page: Int,
            @Query("limit") size: Int
        ): Observable<TResp<Page<TxtImgLive>>>

        /**
         * 在线人数
         */
        @GET("live/api/index/getLineUser")
        fun getLineUser(
            @Query("live_id") liveId: Long?,
            @Query("limit") limit: Int,
            @Query("page") page: Int
        ): Observable<TResp<LineUserWrap>>

        /**
         * 在线心跳
         */
        @FormUrlEncoded
        @POST("live/api/index/hearts")
        fun onlineHeart(
            @Field("live_id") liveId: Long?,
            @Field("request_id") requestId: String?,
            @Field("uuid") uuid: String?,
            @Field("send_gxd") gxd: Int
        ): Observable<Any>

        /**
         * 获取liveRequestId
         */
        @FormUrlEncoded
        @POST("live/api/index/addClick/{id}")
        fun getRequestId(
            @Field("uuid") uuid: String,
            @Path("id") id: Long?
        ): Observable<TResp<RespHeartId>>

        /**
         * 获取7牛云token
         *
         * @param liveId 直播间id
         */
        @GET("live/api/userlive/getQnRoomToken")
        fun getQnRoomToken(@Query("id") liveId: Long?): Observable<TResp<String>>

        /**
         * 获取直播间产品列表
         */
        @GET("live/api/index/liveGoods")
        fun getLiveGoods(
            @Query("live_id") liveId: Long?,
            @Query("page") page: Int,
            @Query("limit") limit: Int
        ): Observable<TResp<Page<LiveGoods>>>

        /**
         * 获取直播间配置
         */
        @GET("member/api/presents/config")
        fun getLiveConfig(): Observable<TResp<LiveInfoConfig>>

        /**
         * 获取幻灯片列表
         */
        @GET("live/api/index/slideList")
        fun querySlideList(
            @Query("plate_id") plateId: Long?,
            @Query("platelive_id") plateLiveId: Long?,
            @Query("page") page: Int,
            @Query("limit") limit: Int
        ): Observable<TResp<Page2<SimpleLiveRoom>>>
    }

    /**
     * Adds the same three headers to every request from this client. Because addHeader appends, a
     * header the request already carries is kept alongside the new one.
     */
    private class SaasTokenInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            // The stored token is read again on each request.
            var token: String? = null
            try {
                token =
                    TMSharedPUtil.getTMToken(TmDevkit.getInstance().applicationContext)
            } catch (ex: Exception) {
                // A failed read is swallowed and the request still goes out, with an empty
                // token header.
                ex.printStackTrace()
            }
            val headerRequest = originalRequest.newBuilder()
                .addHeader("token", token ?: "")
                .addHeader("access_key", sAccessKey)
                .addHeader("domain", TMServerConfig.BASE_URL)
                .build()
            // Passes the new request to the next interceptor. OkHttp requests are immutable, so
            // the original request object stays unchanged.
            return chain.proceed(headerRequest)
        }
    }
}
