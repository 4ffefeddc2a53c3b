/*
 * Wraps the member-account HTTP endpoints behind a shared instance, with each call going through a
 * TMApiManager that carries the stored login token as a header. getInstance must run before any
 * request method, because it is what builds the static manager. It rebuilds the manager on every
 * call, so the header reflects the token saved at that moment. Each request method creates the
 * TMUserAPIService proxy, turns its argument into a call and passes it, with a tag string and the
 * caller's callback, to tmApiManager.call.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.service.TMUserAPIService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @Description：用户会员相关接口
 */
public class TMUserApi {

    /**
     * Replaced on every getInstance call and read by all request methods. It stays null until
     * getInstance has run once, so calling a request method first fails.
     */
    static TMApiManager tmApiManager;

    static TMUserApi instance;

    /**
     * Holds the context from the most recent getInstance call, which is used to build the manager.
     */
    static Context mContext;

    public static TMUserApi getInstance(Context context) {
        mContext = context;
        Map<String, String> headers = new HashMap<>();
        // The token is read fresh each time, so a login or logout between calls is picked up by
        // the next getInstance.
        headers.put("token", TMSharedPUtil.getTMToken(context));
        // The instance itself is created only once, but the manager below is replaced whether or
        // not it already existed.
        if (instance == null) {
            instance = new TMUserApi();
        }
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new LogInterceptor())
                .addCache(false)
                .addHeader(headers)
                .build();
        return instance;
    }

    /**
     * 更新用户资料
     *
     * @param memeberEntityjson
     * @param callBack
     */
    public void updateMember(String memeberEntityjson, final RxResultCallback<TMResponse> callBack) {
        // The service proxy is created per call from the current manager, so requests carry
        // whatever headers the latest getInstance installed.
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        String tag = "member/member/updateMember";
        // The JSON string is passed through Utils.createJson before it reaches the service method.
        // The tag identifies this request to RxSubscriber.
        tmApiManager.call(tmUserAPIService.updateMember(Utils.createJson(memeberEntityjson)), new RxSubscriber<>(tag, callBack));
    }

    /**
     * 验证当前原密码
     *
     * @param memeberEntityjson
     * @param callBack
     */
    public void checkPass(String memeberEntityjson, final RxResultCallback<TMResponse> callBack) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        String tag = "member/member/checkPass";
        tmApiManager.call(tmUserAPIService.checkPass(Utils.createJson(memeberEntityjson)), new RxSubscriber<>(tag, callBack));
    }

    /**
     * 修改用户头像
     *
     * @param memeberEntityjson
     * @param callBack
     */
    public void changeHeadPic(String memeberEntityjson, final RxResultCallback<TMResponse> callBack) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        String tag = "member/member/changeHeadPic";
        tmApiManager.call(tmUserAPIService.changeHeadPic(Utils.createJson(memeberEntityjson)), new RxSubscriber<>(tag, callBack));
    }

    /**
     * 验证验证码信息
     *
     * @param memeberEntityjson
     * @param callBack
     */
    public void checkCode(String memeberEntityjson, final RxResultCallback<TMResponse> callBack) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        String tag = "member/member/checkCode";
        tmApiManager.call(tmUserAPIService.checkCode(Utils.createJson(memeberEntityjson)), new RxSubscriber<>(tag, callBack));
    }

    /**
     * 修改用户密码
     *
     * @param memeberEntityjson
     * @param callBack
     */
    public void updatePassword(String memeberEntityjson, final RxResultCallback<TMResponse> callBack) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        String tag = "member/member/updatePass";
        tmApiManager.call(tmUserAPIService.updatePassword(Utils.createJson(memeberEntityjson)), new RxSubscriber<>(tag, callBack));
    }
    /**
     * 获取新版本用户信息
     *
     * @param flag
     * @param callback
     */
    public void getMemberInfoNew(String flag, final RxStringCallback callback) {
        TMUserAPIService tmCommentAPIService = tmApiManager.create(TMUserAPIService.class);
        String tag = "/member/Member/getMemberInfo";
        // Unlike the other methods, this one passes the flag string to the service unchanged and
        // delivers the reply to a string callback rather than a TMResponse one.
        tmApiManager.call(tmCommentAPIService.getMemberInfoNew(flag), new RxSubscriber<>(tag, callback));
    }
}
