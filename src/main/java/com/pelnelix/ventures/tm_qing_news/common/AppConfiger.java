/*
 * Keeps one process-wide AppConfig.Config in memory, backed by a JSON copy in shared preferences.
 * saveConfig updates the cached object and the ServerConfig aliases at once, then writes the JSON
 * on an io thread. getConfig reads and parses the stored JSON only while nothing is cached, and
 * never returns null.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tools.TMSharedP;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class AppConfiger {

    private static final String SP_NAME = "tm_qing_news_config";
    private static final String CONFIG = "config";

    private AppConfig.Config mConfig;

    private AppConfiger() {

    }

    public static AppConfiger getInstance() {
        // The nested holder class creates the instance lazily and thread-safely on first access,
        // through class initialization.
        return SingletonHolder.INSTANCE;
    }

    public void saveConfig(Context context, AppConfig.Config config) {
        mConfig = config;
        ServerConfig.topAlias = config.topAlias;
        ServerConfig.themeAlias = config.themeAlias;
        // The disk write is asynchronous, but mConfig is already set, so a getConfig call made
        // before the write finishes still sees the new config.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            Gson gson = new Gson();
            String configString = gson.toJson(config);
            TMSharedP.putString(context, SP_NAME, CONFIG, configString);
            emitter.onNext(true);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((success) -> {
                    Logger.d("save complete ");
                });
    }

    public AppConfig.Config getConfig(Context context) {
        // If the stored string parses to null, mConfig stays null, so preferences are read again
        // on the next call and a fresh default Config is returned each time without being cached.
        if (mConfig == null) {
            String config = TMSharedP.getString(context, SP_NAME, CONFIG);
            Gson gson = new Gson();
            mConfig = gson.fromJson(config, AppConfig.Config.class);
        }
        return mConfig == null ? new AppConfig.Config() : mConfig;
    }

    private static class SingletonHolder {
        private static final AppConfiger INSTANCE = new AppConfiger();
    }


}
