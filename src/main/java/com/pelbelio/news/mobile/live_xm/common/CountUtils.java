/*
 * Sends one usage report. The app name, package name, server base URL, a fixed function label and
 * today's date are each encrypted by AESUtils into hex strings under a fixed key. They are then
 * posted through the Api service's tongji call on an io thread. Success is only logged, and errors
 * go to the empty handler.
 */
package com.pelbelio.news.mobile.live_xm.common;

import android.content.Context;
import android.util.Log;

import com.pelbelio.news.mobile.live_xm.common.aes.AESUtils;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;

import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CountUtils {

    public static void upload(Context context) {
        String mimkey = "YOUR_AES_KEY_16B";

        String appName = AppInfoUtils.getAppName(context);
        String appPackName = context.getPackageName();
        String appADDress = ServerConfig.VERSION_URL;
        String function = "视频";
        // Produces a day-precision date as year-month-day with dashes, in the device's default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String date = formatter.format(new Date(System.currentTimeMillis()));
        //使用自定义的加密方法进行加密
        appName = AESUtils.encrypt2HexStr(mimkey, appName);
        appPackName = AESUtils.encrypt2HexStr(mimkey, appPackName);
        appADDress = AESUtils.encrypt2HexStr(mimkey, appADDress);
        function = AESUtils.encrypt2HexStr(mimkey, function);
        date = AESUtils.encrypt2HexStr(mimkey, date);

        // The request URL uses the plain VERSION_URL; only the form values are encrypted.
        Api.getInstance()
                .service
                .tongji(ServerConfig.VERSION_URL + "/system/Login/Loginn",appName, appPackName, appADDress, function, date)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(baseResult -> Log.d("TAG", "请求成功"), throwable -> {
                });
    }
}
