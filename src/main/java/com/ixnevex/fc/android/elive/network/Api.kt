/*
 * Builds one Retrofit service the first time the Api object is touched, and returns it from a
 * static getter so every caller shares it; its one endpoint fetches an app configuration by
 * integer id and emits it as an RxJava Observable.
 */
package com.ixnevex.fc.android.elive.network

import com.ixnevex.fc.android.elive.pojo.AppConfig
import com.ixnevex.fc.android.elive.pojo.TResp
import com.pelnelix.ventures.config.TMServerConfig
import com.pelnelix.ventures.devkit.network.TmOkClient
import io.reactivex.Observable
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object Api {
    private val mService: ApiService

    @JvmStatic
    fun getService(): ApiService {
        return mService
    }

    interface ApiService {
        /**
         * 根据id获取app配置
         *
         * @param configId
         */
        @GET("fcinformation/AppConfig/getConf")
        fun getAppConfig(@Query("config_id") configId: Int): Observable<TResp<AppConfig>>
    }

    /**
     * This runs once, on first access. It reuses the client from TmOkClient rather than building
     * its own, so that client's interceptors and timeouts also apply to these calls.
     */
    init {
        val okHttpClient: OkHttpClient
        okHttpClient = TmOkClient.getInstance().internalEngine()
        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(SGsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(TMServerConfig.BASE_URL)
            .build()
        mService = retrofit.create(ApiService::class.java)
    }
}
