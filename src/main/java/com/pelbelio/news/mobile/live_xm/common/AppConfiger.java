/*
 * Keeps one shared configuration object, cached in memory and persisted as Gson JSON in a
 * shared-preferences file. saveConfig swaps the cached copy at once and writes the JSON on an
 * io-scheduler thread. getConfig returns the cache, filling it from the stored JSON on first use,
 * and isSassV2 reads the liveVersion field through getConfig.
 */
package com.pelbelio.news.mobile.live_xm.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMSharedP;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 保存应用配置信息
 */
public class AppConfiger {
	private static final String SP_NAME = "tm_biz_live_config";
	private static final String CONFIG = "config";
	private AppConfig.Config mConfig;

	private AppConfiger() {

	}

	public static AppConfiger getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		/**
		 * Created on the first getInstance call, when the JVM initializes this holder class.
		 */
		private static final AppConfiger INSTANCE = new AppConfiger();
	}

	public void saveConfig(Context context, AppConfig.Config config) {
		// Cached before the background write, so getConfig sees the new value even while the JSON
		// is still being stored.
		mConfig = config;
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				Gson gson = new Gson();
				String json = gson.toJson(config);
				TMSharedP.putString(context, SP_NAME, CONFIG, json);
				e.onNext(true);
			}
		}).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				Log.d("AppConfiger", "save complete ");
			}
		});
	}

	@Nullable
	public AppConfig.Config getConfig(Context context) {
		try {
			// Storage is read only while the cache is empty.
			if (mConfig == null) {
				String json = TMSharedP.getString(context, SP_NAME, CONFIG);
				if (!TextUtils.isEmpty(json)) {
					Gson gson = new Gson();
					mConfig = gson.fromJson(json, AppConfig.Config.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When nothing is stored or parsing failed, a new default Config is returned without being
		// cached, so the result is never null.
		if (mConfig == null) {
			return new AppConfig.Config();
		}
		return mConfig;
	}

	public boolean isSassV2(Context context){
		AppConfig.Config config = getConfig(context);
		if(config != null){
			if(!TextUtils.isEmpty(config.liveVersion)){
				// The match is case-sensitive, so only exactly "V2" counts.
				return config.liveVersion.equals("V2") ? true : false;
			}
		}
		return false;
	}

}
