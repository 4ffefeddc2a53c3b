/*
 * Lazily built singleton that calls the common server through Retrofit with RxJava2. The
 * constructor picks the base URL from the stored base config. It then builds a TMApiManager with
 * Gson conversion, a VersionInterceptor, a LogInterceptor and no cache, and creates the
 * CommonServerApiService proxy from it. login, loginV2 and cancellation each build a service call
 * and pass it to the manager together with an RxSubscriber. That subscriber carries the method's
 * URL string and the caller's RxStringCallback.
 */
package com.pelnelix.ventures.server.server;

import android.content.Context;
import android.text.TextUtils;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommonServerModelImpl implements CommonServerModel {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads only a fully
     * constructed instance.
     */
    private static volatile CommonServerModelImpl instance;

    private TMApiManager commonServerApiManager;
    private CommonServerApiService commonServerApiService;


    private CommonServerModelImpl(Context context) {
        // the base config's "common_server_url", where it names one, takes the place of the host
        String config = TMSharedPUtil.getTMBaseConfigString(context);
        // An empty config or a config without "common_server_url" leaves serverUrl null, which
        // selects the default host below. A non-empty config must parse as a JSON object.
        JsonElement serverUrl = TextUtils.isEmpty(config) ? null : new JsonParser().parse(config).getAsJsonObject().get("common_server_url");
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        commonServerApiManager = new TMApiManager.Builder(context.getApplicationContext())
                .baseUrl(serverUrl == null ? "http://api.appserver.example:39888" : serverUrl.getAsString())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new VersionInterceptor())
                .addInterceptor(new LogInterceptor())
                .addCache(false)
                .build();
        commonServerApiService = commonServerApiManager.create(CommonServerApiService.class);
    }


    /**
     * Only the first caller's context is used. Later calls return the same instance and ignore
     * their context.
     */
    public static CommonServerModelImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (CommonServerModelImpl.class) {
                if (instance == null) {
                    instance = new CommonServerModelImpl(context);
                }
            }
        }
        return instance;
    }


    @Override
    public void login(TMUser tmUser, String domain, RxStringCallback callback) {
        // This string is not used to build the request here. It only goes to the RxSubscriber.
        String url = "/v1/api/index.lua?method=user.anotherLogin";
        // tmUser must be non-null. Its id, app name, nickname, head picture, sex and mobile are
        // sent with domain as the last argument.
        commonServerApiManager.call(commonServerApiService.login(tmUser.getMember_id(), tmUser.getAppName(), tmUser.getMember_nickname(), tmUser.getHead_pic(), tmUser.getSex(), tmUser.getMobile(), domain)
                , new RxSubscriber<String>(url, callback));
    }

    @Override
    public void loginV2(TMUser tmUser, long login_time, String login_sign, RxStringCallback callback) {
        String url = "/v1/api/index.lua?method=user.anotherLoginV2";
        // Unlike login, this sends only id, app name and nickname from the user, plus the caller's
        // login_time and login_sign.
        commonServerApiManager.call(commonServerApiService.loginV2(tmUser.getMember_id(), tmUser.getAppName(),
                        tmUser.getMember_nickname(), login_time, login_sign)
                , new RxSubscriber<String>(url, callback));
    }

    @Override
    public void cancellation(String member_token, RxStringCallback callback) {
        String url = "/v1/api/index.lua?method=user.userCancel";
        // The account is identified by member_token alone.
        commonServerApiManager.call(commonServerApiService.cancellation(member_token)
                , new RxSubscriber<String>(url, callback));
    }

}
