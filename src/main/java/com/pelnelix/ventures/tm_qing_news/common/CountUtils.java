/*
 * Collects the app's name, package name, VERSION_URL, a fixed module label and today's date. It
 * encrypts each value to a hex string with AESUtils under a single key and posts the five values
 * to the tongji endpoint under SERVICE_URL. The request runs and is observed on the io scheduler,
 * and its outcome is only logged.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.util.Log;

import com.pelnelix.ventures.tm_qing_news.common.aes.AESUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;

import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CountUtils {
    public static void upload(Context context) {
        String key = "REPLACE_WITH_KEY";
        String appName = AppInfoUtils.getAppName(context);
        String packageName = context.getPackageName();
        String appUrl = ServerConfig.VERSION_URL;
        String moduleName = "资讯";
        // The date has day precision in the device's default time zone, written as yyyy-MM-dd.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        appName = AESUtils.encrypt2HexStr(key, appName);
        packageName = AESUtils.encrypt2HexStr(key, packageName);
        appUrl = AESUtils.encrypt2HexStr(key, appUrl);
        moduleName = AESUtils.encrypt2HexStr(key, moduleName);
        time = AESUtils.encrypt2HexStr(key, time);

        // The call returns at once, and nothing reports success or failure back to the caller.
        Api.getInstance().service.
                tongji(ServerConfig.SERVICE_URL + "/system/Login/Loginn", appName, packageName, appUrl, moduleName, time).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(baseResult -> Log.d("TAG", "请求成功"), Throwable::printStackTrace);
    }
}
