/*
 * Sends login-related requests through one TMApiManager held in a static field and shared by the
 * single instance: password login, third-party login, registration, verification codes, config
 * fetch and a second message endpoint. Three factory methods set that manager up differently.
 * getInstance(Context) builds it without the encryption interceptor, and only when it also creates
 * the instance. getInstanceTemp and getInstance(Context, Map) rebuild it on every call, adding the
 * encryption interceptor, an SSL socket factory and encryption headers. Each request method reads
 * the static manager when it runs, so the factory called last decides how requests go out. Both
 * login methods store the returned user through TMSharedPUtil before handing the result to the
 * caller.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.service.TMLoginAPIService;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import io.reactivex.annotations.NonNull;

import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMILoginModelImpl implements TMILoginModel {

    static TMILoginModelImpl instance = null;
    /**
     * Replaced by each call to getInstanceTemp or to the header overload, so all later requests
     * use the newest build.
     */
    static TMApiManager tmApiManager;
    /**
     * Overwritten on every factory call; the login callbacks use it to store the user.
     */
    static Context mContext;

    public static TMILoginModelImpl getInstance(Context context) {
        mContext = context;
        // The manager is built only together with the instance. If another factory created the
        // instance first, this call leaves that factory's manager in place.
        if (instance == null) {
            instance = new TMILoginModelImpl();
            tmApiManager = new TMApiManager.Builder(mContext)
                    .baseUrl(TMServerConfig.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new LogInterceptor())
                    .addCache(false).build();
        }
        return instance;
    }

    public static TMILoginModelImpl getInstanceTemp(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMILoginModelImpl();
        }

        // The temp flag is set before either header map is read, so both header calls below see
        // it.
        TMEncryptBean tmEncryptBean =new TMEncryptBean();
        tmEncryptBean.tempEncrypt=true;

        // Rebuilt even when the instance already existed. The SSL factory is taken from the
        // application context, not the passed context.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addHeader(tmEncryptBean.getEncryptHeader())
                .addInterceptor(new EncryptInterceptor(mContext))
                .addInterceptor(new LogInterceptor())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext.getApplicationContext()))
                .addHeader(tmEncryptBean.getEncryptHeaderNew())
                .build();

        return instance;
    }


    public static TMILoginModelImpl getInstance(Context context, Map<String, String> headers) {
        mContext = context;
        if (instance == null) {
            instance = new TMILoginModelImpl();
        }
        // The caller's headers are added before the header from a fresh TMEncryptBean, whose temp
        // flag is left unset, unlike in getInstanceTemp.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addHeader(headers)
                .addCache(false)
                .addInterceptor(new EncryptInterceptor(mContext))
                .addInterceptor(new LogInterceptor())
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }

    @Override
    public void login(final String loginJson, final TMUserCallback<TMUser> callBack) {
        TMLoginAPIService tmLoginAPIService = tmApiManager.create(TMLoginAPIService.class);
        String tag = "member/login/memberLogin";
        // The wrapper lets this method act on a successful result before the caller does, and
        // tolerates a null callback.
        tmApiManager.call(tmLoginAPIService.login(Utils.createJson(loginJson)), new RxSubscriber<>(tag, new TMUserCallback<TMUser>() {
            @Override
            public void onError(Object tag, Throwable e) {
                if (callBack != null) {
                    callBack.onError(tag, e);
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                if (callBack != null) {
                    callBack.onCancel(tag, e);
                }
            }

            @Override
            public void onNext(Object tag, int code, String message, TMUser response) {
                // A result with no user leaves the stored user untouched, while the callback still
                // receives the code and message.
                if (response != null) {
                    TMSharedPUtil.saveTMUser(mContext, response);
                }
                if (callBack != null) {
                    callBack.onNext(tag, code, message, response);
                }
            }
        }));
    }

    @Override
    public void register(String registerJson, final RxStringCallback callBack) {
        TMLoginAPIService tmLoginAPIService = tmApiManager.create(TMLoginAPIService.class);
        String tag = "member/login/register";
        // Each event is only passed through. The wrapper's sole effect is that a null callback is
        // skipped rather than called.
        tmApiManager.call(tmLoginAPIService.register(Utils.createJson(registerJson)), new RxSubscriber<>(tag, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                if (callBack != null) {
                    callBack.onNext(tag, response);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                if (callBack != null) {
                    callBack.onError(tag, e);
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                if (callBack != null) {
                    callBack.onCancel(tag, e);
                }
            }
        }));
    }


    @Override
    public void getValidateCode(String mobileJson, @NonNull final TMValidateCodeCallback<TMValidateCode> callBack) {
        TMLoginAPIService tmLoginAPIService = tmApiManager.create(TMLoginAPIService.class);
        String tag = "member/member/sendMsg";
        // Unlike register, the callback is handed to RxSubscriber directly, so no null guard
        // applies here.
        tmApiManager.call(tmLoginAPIService.getValidateCode(Utils.createJson(mobileJson)), new RxSubscriber<>(tag, callBack));
    }

    @Override
    public void loginThird(String loginJson, final TMUserCallback<TMUser> callBack) {
        TMLoginAPIService tmLoginAPIService = tmApiManager.create(TMLoginAPIService.class);
        String tag = "/member/login/anotherLogin/";
        tmApiManager.call(tmLoginAPIService.loginThird(Utils.createJson(loginJson)), new RxSubscriber<>(tag, new TMUserCallback<TMUser>() {
            @Override
            public void onError(Object tag, Throwable e) {
                if (callBack != null) {
                    callBack.onError(tag, e);
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                if (callBack != null) {
                    callBack.onCancel(tag, e);
                }
            }

            @Override
            public void onNext(Object tag, int code, String message, TMUser response) {
                // The returned user is saved before the callback runs, so the callback can read it
                // back from storage.
                TMSharedPUtil.saveTMUser(mContext, response);
                if (callBack != null) {
                    callBack.onNext(tag, code, message, response);
                }
            }
        }));
    }

    @Override
    public void getConfigs(RxStringCallback callback) {
        TMLoginAPIService tmCommentAPIService = tmApiManager.create(TMLoginAPIService.class);
        String tag = "/api/Configs/getConfigs";
        // This endpoint takes no request body, so nothing goes through Utils.createJson.
        tmApiManager.call(tmCommentAPIService.getConfigs(), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void sendMsgV2(String json, RxStringCallback callback) {
        TMLoginAPIService tmCommentAPIService = tmApiManager.create(TMLoginAPIService.class);
        String tag = "/member/member/sendMsgV2";
        // The JSON string is wrapped by Utils.createJson and the callback is passed through
        // unchanged.
        tmApiManager.call(tmCommentAPIService.sendMsgV2(Utils.createJson(json)), new RxSubscriber<>(tag, callback));
    }


}
