/*
 * Sends login and SMS validation code requests through one shared API manager, which is built on
 * the first getInstance call. getValidateCode passes the caller's callback straight to the
 * subscriber. login wraps the callback so that a successful response is first stored as the
 * current user and token in shared preferences, and only then forwarded. getInstance must run
 * before either request method, because both read the static manager it creates.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.service.TMLoginAPIService;

import io.reactivex.annotations.NonNull;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMLogin {
    static TMLogin instance;
    static TMApiManager tmApiManager;
    static Context mContext;

    public static TMLogin getInstance(Context _context) {
        // The context is overwritten on every call. The user and token that login saves go to the
        // latest context, while the API manager keeps the context of the first call.
        mContext = _context;
        if (instance == null) {
            instance = new TMLogin();
            tmApiManager = new TMApiManager
                    .Builder(mContext)
                    .baseUrl(TMServerConfig.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new LogInterceptor())
                    .addCache(false)
                    .build();
        }
        return instance;
    }

    public void login(String s, final TMUserCallback<TMUser> callBack) {
        TMLoginAPIService tmLoginAPIService = tmApiManager.create(TMLoginAPIService.class);
        String method = "member/login/memberLogin";
        tmApiManager.call(
                tmLoginAPIService.login(
                        Utils.createJson(s)
                ),
                new RxSubscriber<TMUser>(method, new TMUserCallback<TMUser>() {
                    @Override
                    public void onError(Object tag, Throwable e) {
                        if(callBack != null){
                            callBack.onError(tag,e);
                        }
                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {
                        if(callBack != null){
                            callBack.onCancel(tag,e);
                        }
                    }

                    @Override
                    public void onNext(Object tag, int status, String msg, TMUser response) {
                        // Because storing comes before forwarding, the caller's onNext already
                        // finds the new user and token in shared preferences. Both lines read from
                        // the response, so onNext expects a non-null user.
                        TMSharedPUtil.saveTMUser(mContext, response);
                        TMSharedPUtil.saveTMToken(mContext, response.getToken());
                        if(callBack != null){
                            callBack.onNext(tag,status,msg,response);
                        }
                    }
                })
        );

    }

    public void getValidateCode(String s, @NonNull final TMValidateCodeCallback<TMValidateCode> callBack) {
        TMLoginAPIService tmLoginAPIService = tmApiManager.create(TMLoginAPIService.class);
        String method = "member/member/sendMsg";
        tmApiManager.call(
                tmLoginAPIService.getValidateCode(
                        Utils.createJson(s)
                ),
                new RxSubscriber<TMValidateCode>(method, callBack)
        );

    }
}
