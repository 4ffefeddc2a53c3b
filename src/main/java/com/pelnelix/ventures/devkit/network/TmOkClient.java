/*
 * Lazily builds one shared OkHttpClient with timeouts, optional custom SSL, the token and
 * encrypt-header interceptors, and optional body logging. The static setters only matter if called
 * before the first getInstance(), because the constructor reads them once and the client is never
 * rebuilt. Interceptors run in the order they are added: token, then encrypt headers, then the
 * logger, so the logged request shows both added headers.
 */
package com.pelnelix.ventures.devkit.network;

import android.content.Context;
import android.util.Log;

import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.inf.SSLHelper;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求客户端类 单例模式
 */
public class TmOkClient {

    // 日志标签
    private static final String TAG = TmOkClient.class.getName();

    // 客户端
    private static volatile TmOkClient sTmOkClient;

    // 网络请求引擎
    private final OkHttpClient okHttpClient;

    // 是否开启调试模式
    private static boolean sDebugEnable = false;

    /**
     * In seconds, like the connect timeout below, and read only when the singleton is constructed.
     */
    private static int sReadTimeout = 20;

    private static int sConnectTimeout = 20;

    // 默认SAAS服务
    public static String SAAS_V2 = "http://saas.example";

    private TmOkClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(sReadTimeout, TimeUnit.SECONDS)
                .connectTimeout(sConnectTimeout, TimeUnit.SECONDS);

        // If SSL is required but no socket factory comes back, the client keeps OkHttp's default
        // SSL settings and only logs an error.
        if (SSLHelper.needSSL) {
            // Relies on TmDevkit supplying an application context when the first getInstance()
            // call happens.
            Context context = TmDevkit.getInstance().getApplicationContext();
            SSLSocketFactory sslSocketFactory = SSLHelper.getSSLSocketFactory(context);
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory);
                builder.hostnameVerifier(new TmHostNameVerifier());
            } else {
                Log.e(TAG, "https证书错误");
            }
        }
        builder.addInterceptor(new TmTokenInterceptor());
        builder.addInterceptor(new TmEncryptInterceptor());
        if (sDebugEnable) {
            // 日志拦截器
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }
        // 创建网络请求客户端
        okHttpClient = builder.build();
    }

    /**
     * 获取内部 OkHttpClient 引擎
     *
     * @return
     */
    public OkHttpClient internalEngine() {
        return okHttpClient;
    }

    /**
     *  获取单例
     * @return
     */
    public static TmOkClient getInstance() {
        // Double-checked locking: the volatile field lets other threads see the fully built
        // instance without taking the lock.
        if (sTmOkClient == null) {
            synchronized (TmOkClient.class) {
                if (sTmOkClient == null) {
                    sTmOkClient = new TmOkClient();
                }
            }
        }
        return sTmOkClient;
    }

    /**
     * 开启调试模式
     * @param enable
     */
    public static void debugEnable(boolean enable) {
        // Has no effect on an instance that already exists.
        sDebugEnable = enable;
    }

    /**
     *
     * 设置读取超时时间
     * @param timeout 允许超时时间
     *
     */
    public static void setReadTimeout(int timeout){
        sReadTimeout =timeout;
    }

    /**
     * 设置连接超时时间
     * @param timeout 允许超时时间
     */
    public  static void setConnectTimeout(int timeout){
        sConnectTimeout =timeout;
    }
}
