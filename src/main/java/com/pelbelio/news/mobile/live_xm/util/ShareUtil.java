/*
 * Builds share content for lives, H5 lives, TV and screenshots and hands it to TMShareUtil. Link
 * shares take the description from the summary or intro, falling back to the title, and use the
 * configured share logo as the thumbnail when one is set. shareLive and shareH5Live count a
 * completed share through IncVideoUtils. shareLivePic first writes the screenshot bytes to a JPEG
 * on external storage, then shares that file and awards a point on the server.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveH5Info;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.util.TMShareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

public class ShareUtil {

    public static void shareLive(final Context context, final LiveDetailsRes live) {

        // getStation() must not be null here, or this throws NullPointerException before anything
        // is shared.
        String station_getlogo = live.getStation().getLogo();

        TMLinkShare shareLink = new TMLinkShare();
        String content = live.getSummary();
        if (TextUtils.isEmpty(content) || "".equals(content)) {
            content = live.getTitle();
        }
        shareLink.setDescription(content);
        AppConfig.Config config = AppConfiger.getInstance().getConfig(context);
        // Thumbnail order for a live is the first attachment's URL if it has one, else the
        // configured share logo, else the station logo. The attachment check below runs last, so
        // it overrides both.
        if (config == null || TextUtils.isEmpty(config.shareLogo)) {
            shareLink.setThumb(station_getlogo);
        } else {
            shareLink.setThumb(config.shareLogo);
        }
        shareLink.setTitle(live.getTitle());
        if (live.getAttchments() != null && live.getAttchments().size() > 0) {
            Live.AttchmentsBean attchmentsBean = live.getAttchments().get(0);
            if (!TextUtils.isEmpty(attchmentsBean.getUrl())) {
                shareLink.setThumb(attchmentsBean.getUrl());
            }
        }
        shareLink.setUrl(live.shareUrl);
        // Only a completed share is counted, as one more forward_num for this live; errors and
        // cancels are ignored.
        TMShareUtil.getInstance(context).shareLink(shareLink, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "====分享成功===");
                IncVideoUtils.incVideoScan(context, live.getId(), "forward_num");
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }
            @Override
            public void onCancel(Platform platform, int i) {
            }
        });

    }


    /**
     * 分享图片
     */
    public static void sharePic(Activity activity, String title, String des, String path) {
        TMPictureShare tmPictureShare = new TMPictureShare();
        tmPictureShare.setContent(path);
        TMShareUtil.getInstance(activity).shareImagePath(tmPictureShare);
    }


    /**
     * 截屏
     */
    public static void shareLivePic(Activity activity, byte[] message, LiveDetailsRes video , int videoId) {
        String title = video.getTitle() + " ";
        String content = video.getSummary();
        if (TextUtils.isEmpty(content) || "".equals(content)) {
            content = video.getTitle() + " ";
        }
        File file;
        FileOutputStream fos;
        Calendar c = Calendar.getInstance();
        long milliseconds = c.getTimeInMillis();
        // Screenshots go to Pictures/Screenshots under external storage, each named VideoShot_
        // followed by the current time in milliseconds.
        String direct = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
        try {

            // mkdir creates only the last folder. If that fails, opening the stream below throws,
            // the catch block ends the method, and nothing is shared.
            if (!(new File(direct)).exists()) {
                new File(direct).mkdir();
            }

            file = new File(direct + "/VideoShot_" + milliseconds + ".jpg");


            fos = new FileOutputStream(file);
            // The finally block closes the stream even when the write fails.
            try {
                fos.write(message, 0, message.length);
                fos.flush();
            } finally {
                fos.close();
            }

            if (file.exists()) {
                sharePic(activity, title, content, file.getAbsolutePath());
                // The toast is posted to the UI thread, so this method may be called from a worker
                // thread.
                activity.runOnUiThread(() -> ToastUtil.showToast("截屏成功请分享"));

                // If getTMUser returns null, the exception lands in the catch block below, after
                // the share and toast have already happened.
                Api.getInstance().service.addPoint(TMSharedPUtil.getTMUser(activity).getMember_id(), videoId,
                        "videoa01", 3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResult -> {
                            Log.i("Tag", "分享截图");
                        }, Throwable::printStackTrace);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The thumbnail is the configured share logo when set, else the info's picture. On a completed
     * share, the live's forward count goes up and VideoUtils.share is given the platform name.
     */
    public static void shareH5Live(final Context context, final LiveH5Info liveH5Info, String h5Url) {


        String content = liveH5Info.intro;
        String title = liveH5Info.title;
        TMLinkShare shareLink = new TMLinkShare();
        if (TextUtils.isEmpty(content) || "".equals(content)) {
            content = title;
        }
        shareLink.setDescription(content);
        AppConfig.Config config = AppConfiger.getInstance().getConfig(context);
        if (config == null || TextUtils.isEmpty(config.shareLogo)) {
            shareLink.setThumb(liveH5Info.pic);
        } else {
            shareLink.setThumb(config.shareLogo);
        }
        shareLink.setTitle(title);
        shareLink.setUrl(h5Url);

        TMShareUtil.getInstance(context).shareLink(shareLink, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "====分享成功===");
                IncVideoUtils.incVideoScan(context, liveH5Info.newsId, "forward_num");
                VideoUtils.share(liveH5Info.newsId, platform.getName(), "直播");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

    }
    /**
     * 电视分享
     */
    public static void shareTV(Activity activity, String description, String title, String pic, String url) {
        // A null or empty description becomes an empty string, a null picture an empty thumbnail,
        // and an empty title a fixed default. Unlike the other link shares, no listener is passed,
        // so nothing is counted.
        TMLinkShare mShareLinkContent = new TMLinkShare();
        if (description != null && !TextUtils.isEmpty(description)) {
            mShareLinkContent.setDescription(description);
        } else {
            mShareLinkContent.setDescription("");
        }

        AppConfig.Config config = AppConfiger.getInstance().getConfig(activity);
        if (config == null || TextUtils.isEmpty(config.shareLogo)) {
            if (pic == null) {
                mShareLinkContent.setThumb("");
            } else {
                mShareLinkContent.setThumb(pic);
            }
        } else {
            mShareLinkContent.setThumb(config.shareLogo);
        }
        if (TextUtils.isEmpty(title)) {
            mShareLinkContent.setTitle("电视广播");
        } else {
            mShareLinkContent.setTitle(title);
        }
        mShareLinkContent.setUrl(url);
        TMShareUtil.getInstance(activity).shareLink(mShareLinkContent);
    }
}
