/*
 * Declares a Retrofit POST to the mobile config endpoint. The caller supplies the Content-Type
 * value and gets the raw body as an RxJava Observable.
 */
package com.example.pengpai.server;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PoliticsApiService {
    @POST("/zx02fppxwwz_mttai/Configmobile/get")
    Observable<ResponseBody> getIndexStyle(@Header("Content-Type") String ContentType);
}
