/*
 * Sets up the news module once, guarded by a static flag. initModule prepares the history
 * database, the Exo2 player backend, the DLNA player, the dev kit and usage upload, then tracking
 * with an id read from the base config JSON. After that it fetches server settings and line
 * spacing into ServerConfig static fields. The remaining helpers classify categories by typeName
 * and parse "w:h" aspect-ratio strings.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.ixnevex.tmkit.dev.track2.Tracker;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.BottomConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.xw.dlnaplayer.VApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 模块相关工具类
 */
public class NewsUtils {

    private static final String TRACK_ID_NAME = "android_track_id";  //固定的key值
    /**
     * Set only after the setup and tracking steps return, so an exception thrown by any of them
     * leaves it false and a later call retries the whole setup.
     */
    private static boolean sIsInit = false;

    public static void initModule(Context context) {

        if (!sIsInit) {
            HistoryHelper.initDataBase(context);
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            VApplication.init(context.getApplicationContext());
            TmDevkit.init(context);
            CountUtils.upload(context);

            // Stays null when the config is empty or malformed or lacks the key; Tracker.init is
            // still called with null.
            String tmTrackId = null;
            //统计
            try {
                String configString = TMSharedPUtil.getTMBaseConfigString(context);
                Gson gson = new Gson();
                // Gson returns null for empty input, so j.has then throws and the catch keeps the
                // id null.
                JsonObject j = gson.fromJson(configString, JsonObject.class);
                if (j.has(TRACK_ID_NAME)) {
                    tmTrackId = j.get(TRACK_ID_NAME).getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Tracker.init(context, tmTrackId);
            Track.setUser(context);

            // Set before the network call and the bottom config read, so a failure in either does
            // not cause setup to run again.
            sIsInit = true;

            getConfig();

            //底部tab栏的自定义配置
            bottomConfig(context);
        }

    }


    /**
     * 获取客户配置
     */
    public static void getConfig() {
        // Runs asynchronously and only applies the recommend_scan_num_show key, parsed as an int.
        // A non-numeric value throws inside the consumer, and RxJava passes that to the error
        // handler, which prints it.
        Api.getInstance().service.getSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matrixConfig -> {
                    for (int i = 0; i < matrixConfig.getData().size(); i++) {
                        if ("recommend_scan_num_show".equals(matrixConfig.getData().get(i).getKey())) {
                            ServerConfig.showScanNum = Integer.parseInt(matrixConfig.getData().get(i).getValue());
                            break;
                        }
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * 底部tab栏的自定义配置
     */
    public static void bottomConfig(Context context) {
        String configString = TMSharedPUtil.getTMBaseConfigString(context);
        Gson gson = new Gson();
        BottomConfig bottomConfig = gson.fromJson(configString, BottomConfig.class);
        // Only a textLineSpace of 1 or more replaces the current value. A missing field reads as 0
        // and keeps the default.
        if (bottomConfig != null && bottomConfig.textLineSpace >= 1) {
            ServerConfig.textViewLineSpance = bottomConfig.textLineSpace;
        }
    }

    /**
     * 直播功能模块
     */
    public static boolean isLiveFuc(PCategory.Category category) {
        String moduleName = category.typeName;
        // Requires isOther == 1; the same typeName with any other isOther value is not a live
        // module.
        return category.isOther == 1 && ("live".equals(moduleName) || "radio".equals(moduleName) || "tv".equals(moduleName));
    }

    /**
     * 订阅功能模块（我的订阅、推荐订阅）
     */
    public static boolean isMatrix(PCategory.Category category) {
        String moduleName = category.typeName;
        return category.isOther == 1 && ("matrixFollow".equals(moduleName) || "matrixRecommend".equals(moduleName));
    }

    /**
     * 小视频功能模块
     */
    public static boolean isShortVideo(PCategory.Category category) {
        String moduleName = category.typeName;
        return category.isOther == 1 && "matrixShortVideo".equals(moduleName);
    }

    /**
     * 获取宽高比
     */
    public static float getWidthHeight(String whRatio) {
        // Returns width divided by height, for example "16:9" gives 16 / 9 ≈ 1.78. Empty input or
        // a string without a colon gives 1. Non-numeric parts throw NumberFormatException, and a
        // height of 0 gives Infinity from float division.
        float iconWidthPer = 1f;
        if (!TextUtils.isEmpty(whRatio)) {
            String[] split = whRatio.split(":");
            if (split.length < 2) {
                return iconWidthPer;
            }
            int width = Integer.parseInt(split[0]);
            int height = Integer.parseInt(split[1]);
            iconWidthPer = width * 1f / height;
        }
        return iconWidthPer;
    }

}
