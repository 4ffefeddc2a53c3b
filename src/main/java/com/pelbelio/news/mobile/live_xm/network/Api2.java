/*
 * Builds one Retrofit for the v2 service on the devkit client, using the plain Gson converter
 * rather than the converter used by Api, and the RxJava2 call adapter. The holder class is
 * initialised on the first getService call, so TmOkClient.SAAS_V2 is read at that moment and the
 * resulting base URL is kept for the rest of the process. Most calls take a header map built by
 * the caller, while the Graphic and Plate calls take a single "domain" header string. Each method
 * returns a cold Observable, so no request goes out until it is subscribed.
 */
package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.base.rep.HistoryListRep;
import com.pelbelio.news.mobile.base.rep.LiveRep;
import com.pelbelio.news.mobile.base.rep.LiveTypeRep;
import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GetCode;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicResp;
import com.pelbelio.news.mobile.live_xm.pojo.ImageRequest;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Infos;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveImageConfig;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.pojo.SubscribeLive;
import com.pelbelio.news.mobile.live_xm.pojo.TResult;
import com.pelbelio.news.mobile.live_xm.pojo.UpdatePicRequest;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelnelix.ventures.devkit.network.TmOkClient;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The live module's SaaS v2 service, rooted at TmOkClient.SAAS_V2 (the server's saasDomain once the
 * app config is loaded); each call names the app's own server in its "domain" header.
 */
public class Api2 {
    /**
     * Created once in the constructor and shared by every caller through getService.
     */
    private final ApiService2 mService;

    private Api2() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(TmOkClient.getInstance().internalEngine())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(TmOkClient.SAAS_V2 + "/")
                .build();
        mService = retrofit.create(ApiService2.class);
    }

    /**
     * The first call loads SingleHolder and builds the Retrofit instance; JVM class initialisation
     * makes that happen once, even under concurrent calls.
     */
    public static ApiService2 getService() {
        return SingleHolder.INSTANCE.mService;
    }

    private static class SingleHolder {
        private static final Api2 INSTANCE = new Api2();
    }

    public interface ApiService2 {
        /**
         * Each FieldMap entry becomes a form field and each HeaderMap value is sent through its
         * toString; Retrofit rejects null keys or values in either map.
         */
        @POST("live/v2/Live/getPermission")
        @FormUrlEncoded
        Observable<PermissonRep> getPermissionV2(@HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> param);

        /**
         * memberId and plateId are boxed so a caller can pass null, and Retrofit then leaves that
         * query parameter out; index is always sent.
         */
        @GET("live/v2/Live/liveList")
        Observable<BaseRep<List<LiveDetailsRes>>> getLiveListV2(@HeaderMap Map<String, Object> headers,
                                                                @Query("site_code") String siteCode, @Query("index") int index,
                                                                @Query("member_id") Integer memberId, @Query("plate_id") Integer plateId);

        @POST("live/v2/Live/historyList")
        @FormUrlEncoded
        Observable<HistoryListRep> getHistoryListV2(@HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> param);

        @GET("live/v2/Live/liveTypeList")
        Observable<LiveTypeRep> getLiveTypeListV2(@HeaderMap Map<String, Object> headers, @Query("site_code") String siteCode,
                                                  @Query("member_id") int memberId);

        /**
         * The PartMap keys become the part names, while the image part must carry its own name and
         * file name because a MultipartBody.Part is sent as built.
         */
        @POST("live/v2/Live/createLive")
        @Multipart
        Observable<LiveRep> createQiniuLiveV2(@HeaderMap Map<String, Object> headers, @PartMap Map<String, RequestBody> param,
                                              @Part MultipartBody.Part image);

        /**
         * Form fields member_id, live_id and status are always sent, because they are primitives.
         */
        @POST("live/v2/Live/openOffLive")
        @FormUrlEncoded
        Observable<LiveOnOffRep> openOffLiveV2(@HeaderMap Map<String, Object> headers, @Field("member_id") int memberId,
                                               @Field("live_id") int liveId, @Field("status") int status);

        /**
         * The body is serialized to JSON by the Gson converter set on this Retrofit.
         */
        @POST("live/v2/Live/subscribeLive")
        Observable<BaseResult> subscribeLiveV2(@HeaderMap Map<String, Object> headers, @Body SubscribeLive live);

        @POST("live/v2/Live/subscribeCode")
        Observable<BaseResult> subscribeCodeV2(@HeaderMap Map<String, Object> headers, @Body GetCode code);

        /**
         * Returns the config wrapped in TResult; only the caller's headers go with this request.
         */
        @GET("live/v2/Graphic/getConfig")
        Observable<TResult<LiveImageConfig>> getLiveConfig(@HeaderMap Map<String, Object> headers);

        @POST("live/v2/Graphic/sendLiveImage")
        Observable<BaseResult> sendLiveImageV2(@HeaderMap Map<String, Object> headers, @Body ImageRequest request);

        /**
         * Takes one domain header value instead of a header map, paged by index within a single
         * live.
         */
        @GET("live/v2/Graphic/imageTextList")
        Observable<TResult<GraphicResp>> imageTextList(@Header("domain") String domain, @Query("index") int index,
                                                       @Query("live_id") int liveId);

        /**
         * Sends the UpdatePicRequest as a JSON body, whereas the v1 delete in ApiService sends
         * form fields.
         */
        @POST("live/v2/Graphic/delImageText")
        Observable<BaseResult> delImageText(@Header("domain") String domain, @Body UpdatePicRequest request);

        @POST("live/v2/Graphic/updateImageText")
        Observable<BaseResult> updateImageText(@Header("domain") String domain, @Body UpdatePicRequest request);

        /**
         * Expects a bare JSON list with no result envelope, unlike most of the calls above.
         */
        @GET("live/v2/Plate/plateList")
        Observable<List<VideoCategory>> getPlateList(@Header("domain") String domain);

        @GET("live/v2/Plate/plateIndex")
        Observable<List<Live2Infos>> getPlateIndex(@Header("domain") String domain, @Query("plate_id") int plateId);

        /**
         * plate_id and page_size are long here, while the other plate call takes an int plate_id.
         */
        @GET("live/v2/Plate/plateLiveMore")
        Observable<BaseRep<List<Live2Details>>> getPlateLiveMore(@Header("domain") String domain, @Query("plate_id") long plateId,
                                                                  @Query("index") int index, @Query("page_size") long pageSize);
    }
}
