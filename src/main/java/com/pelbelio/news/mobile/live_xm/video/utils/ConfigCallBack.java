package com.pelbelio.news.mobile.live_xm.video.utils;

import com.pelnelix.ventures.devkit.pojo.AppConfig;

/**
 * Told when VideoUtils.initConfig has the app config (stored by then), or could not get it.
 */
public interface ConfigCallBack {
    void onSuccess(AppConfig.Config config);

    void onFailder();
}
