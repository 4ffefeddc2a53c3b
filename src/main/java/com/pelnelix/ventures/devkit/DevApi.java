/*
 * Builds one Retrofit service for the server's app-config endpoint on an OkHttp client. The client
 * has 8-second read and connect timeouts, optional custom TLS, a token interceptor and an
 * encryption interceptor, and body logging only in debuggable builds. The holder-class idiom
 * defers construction until getService is first called, and class initialisation makes it run
 * once. The constructor reads TmDevkit.getContext and TMServerConfig.BASE_URL, so the context must
 * be stored and the base address set before that first call.
 */
package com.pelnelix.ventures.devkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmEncryptInterceptor;
import com.pelnelix.ventures.devkit.network.TmHostNameVerifier;
import com.pelnelix.ventures.devkit.network.TmTokenInterceptor;
import com.pelnelix.ventures.devkit.pojo.TResp;
import com.pelnelix.ventures.inf.SSLHelper;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

@SuppressWarnings("WeakerAccess")
public class DevApi {

    private final ApiService mService;

    public static ApiService getService() {
        return SingleHolder.INSTANCE.mService;
    }

    /**
     * The path has no leading slash, so it resolves relative to BASE_URL. The response's data
     * string is the encrypted payload that ServerConfig decrypts.
     */
    public interface ApiService {
        @GET("fcinformation/AppConfig/getConfFront")
        Observable<TResp<String>> getAppConfig();
    }

    private DevApi() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(8, TimeUnit.SECONDS)
                .connectTimeout(8, TimeUnit.SECONDS);
        // If the factory is null or building it throws, the exception is swallowed, and the client
        // keeps OkHttp's default TLS and hostname checks.
        if (SSLHelper.needSSL) {//如果需要SSL证书
            Context context = TmDevkit.getContext();
            try {
                SSLSocketFactory factory = SSLHelper.getSSLSocketFactory(context);
                if (factory != null) {
                    builder.sslSocketFactory(factory);
                    builder.hostnameVerifier(new TmHostNameVerifier());
                }
            } catch (Exception ignored) {
            }
        }
        // Application interceptors handle the request in the order they are added, so the logger,
        // added last, sees the request after the token and encryption steps have changed it.
        builder.addInterceptor(new TmTokenInterceptor());
        builder.addInterceptor(new TmEncryptInterceptor());
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        Context appContext = TmDevkit.getContext();
        // With no stored context, the build counts as not debuggable, and logging stays off.
        boolean debuggable = appContext != null
                && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        interceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(interceptor);
        final OkHttpClient client = builder.build();
        final Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(TMServerConfig.BASE_URL)
                .build();
        mService = retrofit.create(ApiService.class);
    }

    private static class SingleHolder {
        private static final DevApi INSTANCE = new DevApi();
    }
}
