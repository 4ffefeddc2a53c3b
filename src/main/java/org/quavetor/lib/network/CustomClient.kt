/*
 * Builds one shared OkHttp client and a Retrofit instance on top of it, and hands out service
 * implementations from that Retrofit. Construction calls resetClient, which assembles timeouts, a
 * persistent cookie jar, interceptors and optional SSL settings; setRetrofit then wraps the client
 * with the API base URL and the RxJava2 and Gson adapters. addInterceptor rebuilds both from
 * scratch, so services loaded earlier keep using the old client. BaseApplication.init must have
 * run first because the cookie store reads its instance.
 */
package org.quavetor.lib.network

import android.util.Log

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.pelnelix.ventures.devkit.TmDevkit
import com.pelnelix.ventures.devkit.network.TmEncryptInterceptor
import com.pelnelix.ventures.devkit.network.TmHostNameVerifier
import com.pelnelix.ventures.devkit.network.TmTokenInterceptor
import com.pelnelix.ventures.inf.SSLHelper

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import org.quavetor.lib.context.BaseApplication
import org.quavetor.lib.network.env.EnvironmentHelper
import org.quavetor.lib.network.response.ServerTimeInterceptor
import org.quavetor.lib.network.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import org.quavetor.lib.network.retrofit2.converter.gson.GsonConverterFactory

import retrofit2.Retrofit

/**
 * 自定义Retrofit2网络通道
 */
class CustomClient {

    companion object {

        private var mInstance: CustomClient? = null

        /**
         * Synchronized so concurrent first calls cannot create two clients; later calls return the
         * same instance.
         */
        @Synchronized
        fun getInstance(): CustomClient {
            if (mInstance == null) {
                mInstance = CustomClient()
            }
            return mInstance!!
        }
    }

    // 自定义请求通道属性
    private lateinit var mHttpClient: OkHttpClient
    private var mRetrofit: Retrofit? = null

    init {
        resetClient()
    }

    /**
     * Each call starts from a fresh builder, so interceptors passed to an earlier addInterceptor
     * call are dropped unless they are passed again.
     */
    private fun resetClient(vararg interceptors: Interceptor) {

        val httpClientBuilder = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .cookieJar(
                PersistentCookieJar(
                    SetCookieCache(), SharedPrefsCookiePersistor(
                        BaseApplication.instance
                    )
                )
            )
            .addInterceptor(ServerTimeInterceptor())

        // Caller interceptors go after ServerTimeInterceptor and before TmTokenInterceptor and
        // TmEncryptInterceptor, and OkHttp runs application interceptors in the order they were
        // added.
        for (i in interceptors) {
            httpClientBuilder.addInterceptor(i)
        }

        if (SSLHelper.needSSL) {
            val sslSocketFactory =
                SSLHelper.getSSLSocketFactory(TmDevkit.getInstance().applicationContext)
            // When no socket factory is returned, the error is only logged and the client keeps
            // its default SSL settings.
            if (sslSocketFactory != null) {
                httpClientBuilder.sslSocketFactory(sslSocketFactory)
                httpClientBuilder.hostnameVerifier(TmHostNameVerifier())
            } else {
                Log.e("CustomClient", "https证书错误")
            }
        }

        httpClientBuilder.addInterceptor(TmTokenInterceptor())
        httpClientBuilder.addInterceptor(TmEncryptInterceptor())

        //创建客户端实例对象并保存
        mHttpClient = httpClientBuilder.build()

        // Runs after mHttpClient is assigned because the Retrofit builder takes that client.
        setRetrofit()

    }

    /**
     * 构建Retrofit实例对象
     */
    private fun setRetrofit() {
        // 使用封装好的Retrofit通道客户端工具对象，通过链式编程构建网络请求通道client
        mRetrofit = Retrofit.Builder()
            .baseUrl(EnvironmentHelper.getApiUrl())
            .client(mHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * 添加拦截器
     *
     * @param interceptors 拦截器
     * @return 请求Client客户端实例对象
     */
    fun addInterceptor(vararg interceptors: Interceptor): CustomClient {
        resetClient(*interceptors)
        return this
    }

    /**
     * 加载服务
     *
     * @param service 服务接口
     * @param <T>     泛型
     * @return 注解了请求方法的接口类实例
     */
    fun <T : Any> loadService(service: Class<T>): T {
        return mRetrofit!!.create(service)
    }
}
