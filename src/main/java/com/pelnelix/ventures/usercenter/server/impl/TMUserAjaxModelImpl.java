/*
 * Builds a shared Retrofit-based client for user-center HTTP calls and offers one method per
 * request, each delivering its result as a string through an RxStringCallback. Every getInstance
 * variant returns the same singleton but rebuilds the static TMApiManager with the base URL,
 * RxJava2 and Gson adapters, the encryption and log interceptors, an SSL socket factory and
 * encryption headers. Whichever factory ran last therefore decides the setup for every later
 * request. Request methods read that manager when invoked, and it starts as null, so a factory
 * must be called first.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.apiserver.TMUserAcAPIService;

import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMUserAjaxModelImpl implements TMUserAjaxModel {

    /**
     * Created lazily on the first factory call and kept from then on; calls differ only through
     * the shared static manager.
     */
    static TMUserAjaxModelImpl instance;
    /**
     * Overwritten by each factory call with the caller's context, which then builds the encryption
     * interceptor and the SSL socket factory.
     */
    static Context mContext;
    /**
     * Rebuilt on every factory call, not only the first, so a later call to a different variant
     * changes the setup seen by everyone holding the singleton.
     */
    static TMApiManager tmApiManager;

    //普通的
    public static TMUserAjaxModelImpl getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMUserAjaxModelImpl();
        }
        // The builder runs even when the singleton already exists, which is what lets one instance
        // switch between the plain, temporary and custom-header setups.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addInterceptor(new EncryptInterceptor(mContext))
                .addInterceptor(new LogInterceptor())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext.getApplicationContext()))
                .addHeader(new TMEncryptBean().getEncryptHeaderNew()) //添加密钥认证
                .build();
        return instance;
    }

    /**
     * Same as the plain variant, except that the encryption bean is flagged as temporary and
     * contributes two header maps.
     */
    public static TMUserAjaxModelImpl getInstanceTemp(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMUserAjaxModelImpl();
        }
        // One bean supplies both getEncryptHeader and getEncryptHeaderNew below, so both see
        // tempEncrypt set to true.
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        tmEncryptBean.tempEncrypt = true;
        // The older header map is added before the interceptors and the newer one last, both from
        // the flagged bean.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addHeader(tmEncryptBean.getEncryptHeader()) //添加密钥认证
                .addInterceptor(new EncryptInterceptor(mContext))
                .addInterceptor(new LogInterceptor())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext.getApplicationContext()))
                .addHeader(tmEncryptBean.getEncryptHeaderNew()) //添加密钥认证
                .build();
        return instance;
    }

    //带头部的
    public static TMUserAjaxModelImpl getInstance(Context context, Map<String, String> headers) {
        // Caller-supplied headers are added first and the encryption header from a fresh bean
        // last, so duplicate keys resolve by how TMApiManager merges successive addHeader calls.
        mContext = context;
        if (instance == null) {
            instance = new TMUserAjaxModelImpl();
        }
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addHeader(headers)
                .addCache(false)
                .addInterceptor(new EncryptInterceptor(mContext))
                .addInterceptor(new LogInterceptor())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext.getApplicationContext()))
                .addHeader(new TMEncryptBean().getEncryptHeaderNew()) //添加密钥认证
                .build();
        return instance;
    }

    @Override
    public void thirdLogin(String commentJson, RxStringCallback callback) {
        // A service proxy is created from the current manager on each call, so a request always
        // uses the setup from the most recent factory call.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // The path-like tag is handed to RxSubscriber together with the callback; the HTTP route
        // itself is defined by TMUserAcAPIService.
        String tag = "/Member/login/anotherLoginV2";
        // commentJson is a JSON string that Utils.createJson turns into the request body before
        // the manager dispatches the call.
        tmApiManager.call(tmCommentAPIService.thirdLogin(Utils.createJson(commentJson)),
                new RxSubscriber<>(tag, callback));
    }

    @Override
    public void thirdLoginNotRequestPhone(String commentJson, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // Sends the same kind of payload as thirdLogin, through a separate service method with its
        // own tag.
        String tag = "/Member/login/anotherLogin";
        tmApiManager.call(tmCommentAPIService.thirdLoginNotRequestPhone(Utils.createJson(commentJson)),
                new RxSubscriber<>(tag, callback));
    }

    @Override
    public void getReliefArticle(RxStringCallback callback) {
        // No-argument requests pass nothing to the service method; only the tag and the callback
        // differ between them.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/Member/Article/getReliefArticle.html";
        tmApiManager.call(tmCommentAPIService.getReliefArticle(), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void getBackground(RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/api/system/getBackGroupPic";
        tmApiManager.call(tmCommentAPIService.getBackGroupPic(), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void getAdvList(RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/member/adv/getAdvList.html";
        tmApiManager.call(tmCommentAPIService.getAdvList(), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void getConfigs(RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/api/Configs/getConfigs";
        tmApiManager.call(tmCommentAPIService.getConfigs(), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void getInviteConfigs(RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/api/Invite/getConfigs";
        tmApiManager.call(tmCommentAPIService.getInviteConfigs(), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void sendMsgV2(String json, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/member/member/sendMsgV2";
        // As with the login calls, the JSON string is wrapped by Utils.createJson rather than sent
        // as separate parameters.
        tmApiManager.call(tmCommentAPIService.sendMsgV2(Utils.createJson(json)), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void getUnitInviteCode(String json, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/api/Invite/getUnitInviteCode";
        tmApiManager.call(tmCommentAPIService.getUnitInviteCode(Utils.createJson(json)),
                new RxSubscriber<>(tag, callback));
    }

    @Override
    public void checkUpdateClient(String version, String type, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/api/system/checkUpdateClient";
        // version and type go to the service method as plain strings, without JSON wrapping.
        tmApiManager.call(tmCommentAPIService.checkUpdateClient(version, type), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void getPopupList(String popupJson, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/Api/Popup/getPopupList";
        tmApiManager.call(tmCommentAPIService.getPopupList(Utils.createJson(popupJson)),
                new RxSubscriber<>(tag, callback));
    }

    @Override
    public void addDownload(String type, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/api/Downloads/plus";
        // type is passed unwrapped, as in checkUpdateClient.
        tmApiManager.call(tmCommentAPIService.addDownload(type), new RxSubscriber<>(tag, callback));
    }

    @Override
    public void getMemberPageOne(RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String tag = "/api/Memberpage/getMemberpageOne";
        // Results arrive only through callback; the method itself returns nothing and does not
        // wait for the response.
        tmApiManager.call(tmCommentAPIService.getMemberPageOne(), new RxSubscriber<>(tag, callback));
    }
}
