/*
 * Builds a link share from values that an H5 page passes in and hands it to TMShareUtil. A
 * completed share is reported back to the calling fragment. The description falls back to the
 * title. The thumbnail is the first entry of a comma-separated list, or else the app config's
 * shareLogo.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.web.BaseH5Fragment;

import java.util.HashMap;

/**
 * 对外H5调用分享使用
 */
public class ShareH5Utils {


    public static void share(BaseH5Fragment h5Fragment, String title, String urlString, String thumbUrl, String description) {
        String desStr;
        // An empty or null description falls back to the title.
        if (TextUtils.isEmpty(description)) {
            desStr = title;
        } else {
            desStr = description;
        }
        String titleStr = title;

        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setDescription(desStr);
        linkShare.setTitle(titleStr);
        linkShare.setUrl(urlString);
        String thum = null;
        if (!TextUtils.isEmpty(thumbUrl)) {
            String[] thumbnails = thumbUrl.split(",");
            // This check matters when the input is only commas: ",".split(",") drops trailing
            // empty strings and returns an empty array, so thum stays null.
            if (thumbnails.length >= 1) {
                thum = thumbnails[0];
            }
        } else {
            // With no thumbnail given, the configured shareLogo is used; if the config is missing
            // or has no logo, the share goes out with a null thumb.
            AppConfig.Config config = AppConfiger.getInstance().getConfig(h5Fragment.getContext());
            if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
                thum = config.shareLogo;
            }
        }

        linkShare.setThumb(thum);
        TMShareUtil.getInstance(h5Fragment.getContext()).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "===分享成功==");
                // Only a completed share reaches the fragment's callback; errors and cancellations
                // land in the empty handlers below.
                h5Fragment.handleShareCallback();

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
    }

}
