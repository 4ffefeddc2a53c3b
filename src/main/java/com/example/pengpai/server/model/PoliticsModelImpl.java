/*
 * Provides one process-wide PoliticsModel that holds a TMApiManager and the Retrofit service built
 * from it. getInstance creates the instance lazily with double-checked locking on a volatile
 * field, so the context from the first call is the one kept and later arguments are ignored.
 * getIndexStyle builds the request observable with a form content type and hands it, together with
 * an RxSubscriber wrapping the caller's callback, to the manager.
 */
package com.example.pengpai.server.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.pengpai.server.PoliticsApiService;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PoliticsModelImpl implements PoliticsModel {
    /**
     * The field is volatile so that a thread seeing it non-null also sees a fully built object.
     * The lint warning is suppressed because the static instance keeps a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PoliticsModelImpl instance;
    private final PoliticsApiService politicsApiService;
    private final TMApiManager politicsApiManager;
    /**
     * This is the context from the first getInstance call, kept for the life of the process;
     * goLogin starts its activity with it.
     */
    private final Context mContext;
    private String contentType = "application/x-www-form-urlencoded";

    private PoliticsModelImpl(Context context) {
        this.mContext = context;
        SharedPreferences preferences = context.getSharedPreferences("app_name", Context.MODE_PRIVATE);
        String app_name = preferences.getString("app_name", "tianmadev");

        // The manager gets the application context, so it does not hold onto the caller's
        // activity.
        Context applicationContext = context.getApplicationContext();
        politicsApiManager = new TMApiManager.Builder(applicationContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addHeader(new TMEncryptBean().getEncryptHeader())
                .addInterceptor(new EncryptInterceptor())
                .addInterceptor(new LogInterceptor())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(applicationContext))
                .addCache(false)
                .build();
        // The service comes from the configured manager, so its calls carry the header,
        // interceptors, SSL factory and converters set up above.
        politicsApiService = politicsApiManager.create(PoliticsApiService.class);

    }

    public static PoliticsModelImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (PoliticsModelImpl.class) {
                // The second check runs under the lock, so two threads that both saw null still
                // build only one instance.
                if (instance == null) {
                    instance = new PoliticsModelImpl(context);
                }
            }
        }
        return instance;
    }

    private void goLogin() {
        // This is an implicit intent whose action is the package name plus ".usercenter.login";
        // the activity that handles that action is the one opened.
        Intent intent = new Intent(mContext.getPackageName() + ".usercenter.login");
        mContext.startActivity(intent);
    }

    @Override
    public void getIndexStyle(RxStringCallback rxStringCallback) {
        // The tag equals the endpoint path, and the subscriber passes it back to the callback
        // methods as their tag argument.
        String tag = "/zx02fppxwwz_mttai/Configmobile/get";
        Observable<ResponseBody> observable = politicsApiService.getIndexStyle(contentType);
        RxSubscriber<ResponseBody> subscriber = new RxSubscriber<>(tag, rxStringCallback);
        politicsApiManager.call(observable, subscriber);
    }
}
