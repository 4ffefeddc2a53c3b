/*
 * Fetches the remote app config once and keeps it in a static cache. On a fetch, the response's
 * hex data is decrypted with the AES key, the resulting JSON is parsed into AppConfig, and a
 * non-null result is cached. Later calls emit the cached object without touching the network.
 */
package com.pelnelix.ventures.devkit;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelnelix.ventures.devkit.common.AESUtils;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.Observable;

@SuppressWarnings("ConstantConditions")
public class ServerConfig {
    private static final String AES_PASSWORD = "YOUR_AES_KEY_16B";

    private static AppConfig sAppConfig;

    @SuppressLint("CheckResult")
    @NonNull
    public static Observable<AppConfig> getAppConfig() {
        Observable<AppConfig> ob;
        // The cache is checked when getAppConfig is called, not when the result is subscribed. A
        // second call made before the first request finishes therefore starts another request.
        if (sAppConfig == null) {
            ob = DevApi.getService().getAppConfig()
                    .map(stringTResult -> {
                        final String json = AESUtils.decryptFromHexStr(AES_PASSWORD, stringTResult.data);
                        AppConfig res;
                        // Empty decrypted text leaves the cache unset, so the next call asks the
                        // server again.
                        if (TextUtils.isEmpty(json)) {
                            res = null;
                        } else {
                            Log.d("TAGTAG", "全局配置请求成功");
                            final Gson gs = new Gson();
                            res = gs.fromJson(json, AppConfig.class);
                            if (res != null) {
                                sAppConfig = res;
                            }
                        }
                        return res;
                    });
        } else {
            // Each subscriber to this branch receives the cached object once.
            ob = Observable.create(e -> e.onNext(sAppConfig));
        }
        return ob;
    }

}
