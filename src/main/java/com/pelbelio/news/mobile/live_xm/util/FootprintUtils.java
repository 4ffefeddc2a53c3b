/*
 * Sends a footprint record to the server for the logged-in user, tagged with one of two app ids.
 * The two public methods only pick the app id; the private method wraps the id in a Star JSON
 * body, in the liveId or videoId field depending on that app id, and fires the request in the
 * background without using its result.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 添加足迹Utils
 */
public class FootprintUtils {

    public static void addLiveFootprint(Context context, int newsId, String title, String intro, String pic) {
        addFootprint("videoa01", context, newsId, title, intro, pic);
    }

    public static void addFcvideoFootprint(Context context, int newsId, String title, String intro, String pic) {
        addFootprint("fcvideo", context, newsId, title, intro, pic);
    }

    /**
     * Does nothing when no user is stored. For an app id other than the two handled below,
     * paramStr stays null and is sent as null.
     */
    private static void addFootprint(String appId, Context context, int newsId, String title, String intro, String pic) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        if (tmUser != null) {
            String paramStr = null;
            if ("videoa01".equals(appId)) {
                Star star = new Star();
                star.liveId = newsId;
                paramStr = JsonUtils.toJson(star);
            } else if ("fcvideo".equals(appId)) {
                Star star = new Star();
                star.videoId = newsId;
                paramStr = JsonUtils.toJson(star);
            }
            // The request runs on the IO scheduler and reports back on the main thread. The result
            // is discarded and errors are only printed. The subscription is not kept, so it cannot
            // be cancelled.
            Api.getInstance().service.addFootprint(newsId, tmUser.getMember_id(), title, intro, pic, appId, 1, paramStr, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseResult>() {
                        @Override
                        public void accept(BaseResult baseResult) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }
}
