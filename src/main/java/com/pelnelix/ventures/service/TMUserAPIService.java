/*
 * Retrofit declarations for member profile, password, messages, collections, history, comments and
 * file upload. Writes POST a RequestBody built by the caller. List reads pass their filters as a
 * query map. Every call returns a raw ResponseBody for the caller to parse.
 */
package com.pelnelix.ventures.service;

import com.pelnelix.ventures.config.TMServerConfig;

import java.util.Map;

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
import retrofit2.http.QueryMap;

public interface TMUserAPIService {

    /**
     * Retrofit sends each POST body unchanged, including the content type the caller set on it.
     */
    @POST(TMServerConfig.UPDATE_MEMBER)
    Observable<ResponseBody> updateMember(@Body RequestBody body);

    @POST(TMServerConfig.CHECK_PASS)
    Observable<ResponseBody> checkPass(@Body RequestBody body);

    @POST(TMServerConfig.CHANGE_HEAD_PIC)
    Observable<ResponseBody> changeHeadPic(@Body RequestBody body);

    @POST(TMServerConfig.CHECK_CODE)
    Observable<ResponseBody> checkCode(@Body RequestBody body);

    @POST(TMServerConfig.UPDATE_PASS)
    Observable<ResponseBody> updatePassword(@Body RequestBody body);

    @GET(TMServerConfig.GET_MEMBER_INFO_NEW)
    Observable<ResponseBody> getMemberInfoNew(@Query("member_code") String memberCode);

    /**
     * Each map entry becomes a query parameter, with values converted by toString. Retrofit
     * rejects a null key or a null value.
     */
    @GET(TMServerConfig.GET_MESSAGE)
    Observable<ResponseBody> getMessage(@QueryMap Map<String, Object> map);

    @POST(TMServerConfig.READ_MESSAGE)
    Observable<ResponseBody> readMessage(@Body RequestBody body);

    @POST(TMServerConfig.DELETE_MESSAGE)
    Observable<ResponseBody> deleteMessage(@Body RequestBody body);

    @POST(TMServerConfig.ADD_COLLECTION)
    Observable<ResponseBody> addCollection(@Body RequestBody body);

    @POST(TMServerConfig.DELETE_COLLECTION)
    Observable<ResponseBody> deleteCollection(@Body RequestBody body);

    /**
     * Collection, history and comment listing use the same query-map pattern, so the caller alone
     * chooses any paging or filter keys.
     */
    @GET(TMServerConfig.GET_COLLECTION)
    Observable<ResponseBody> getCollection(@QueryMap Map<String, Object> map);

    @POST(TMServerConfig.ADD_HISTORY)
    Observable<ResponseBody> addHistory(@Body RequestBody body);

    @POST(TMServerConfig.DELETE_HISTORY)
    Observable<ResponseBody> deleteHistory(@Body RequestBody body);

    @GET(TMServerConfig.GET_HISTORY)
    Observable<ResponseBody> getHistory(@QueryMap Map<String, Object> map);

    @POST(TMServerConfig.ADD_COMMENT)
    Observable<ResponseBody> addComment(@Body RequestBody body);

    @POST(TMServerConfig.DELETE_COMMENT)
    Observable<ResponseBody> deleteComment(@Body RequestBody body);

    @GET(TMServerConfig.GET_COMMENT)
    Observable<ResponseBody> getComment(@QueryMap Map<String, Object> map);

    @POST(TMServerConfig.GET_UPLOAD_CONFIG)
    Observable<ResponseBody> getUploadConfig(@Body RequestBody body);

    /**
     * 加密上传：参数 {"upload_type":...} 加密后放在 tm_encrypt_data
     */
    @Multipart
    @POST(TMServerConfig.FILE_UPLOAD)
    Observable<ResponseBody> fileUpload(@Part("tm_encrypt_data") RequestBody body, @Part MultipartBody.Part file);

    @Multipart
    @POST(TMServerConfig.FILE_UPLOAD)
    Observable<ResponseBody> fileUploadNoEn(@Part("upload_type") RequestBody uploadType, @Part MultipartBody.Part file);
}
