/*
 * Records viewing-history footprints for the signed-in user, read from TMSharedPUtil, by calling
 * the addFootprint service. One entry point sends an external H5 link with a Star built on the
 * spot. The other two route picture and news items through a shared private method that uses the
 * caller's Star. Each Star is serialized to JSON as the param argument, and the server's reply is
 * only logged.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.util.Log;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FootprintUtils {

    public static void addExtUrlFootprint(Context context, int information_id, String module_id, String h5url) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        // No request is sent when there is no stored user or the user's member id is 0.
        if (tmUser == null || tmUser.getMember_id() == 0) {
            return;
        }
        Star star = new Star();
        star.h5url = h5url;
        // 0 为没有扩展地址，1 为有扩展地址
        star.extUrl = 1;
        String param = JsonUtils.toJson(star);
        int type = 1;
        int isExtension = 1;

        // The title and intro positions are sent as null, and results are observed on the main
        // thread, unlike addFootprint, which stays on io.
        Api.getInstance().service
                .addFootprint(
                        information_id
                        , tmUser.getMember_id()
                        , null
                        , null
                        , null
                        , module_id
                        , isExtension
                        , param
                        , type
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResult -> {
                            Log.e("FootprintUtils", "msg : " + baseResult.message);
                        }
                        , Throwable::printStackTrace
                );
    }

    public static void addPicFootprint(Star star, int moduleType, Context context, int id, String title, String intro) {
        // Passes type 1, which addFootprint maps to article type 2.
        addFootprint(star, 1, moduleType, context, id, title, intro);
    }

    public static void addNewsFootprint(Star star, int moduleType, Context context, int id, String title, String intro) {
        // Passes type 2, which addFootprint maps to article type 1.
        addFootprint(star, 2, moduleType, context, id, title, intro);
    }

    private static void addFootprint(Star star, int type, int moduleType, Context context, int id, String title, String intro) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        // Only a missing user stops the call here; unlike addExtUrlFootprint, a member id of 0 is
        // still sent.
        if (tmUser == null) {
            return;
        }
        String module_id = "fcinformation";
        // moduleType 1 gives fcinformation, and any other value gives themeinformation.
        if (moduleType != 1) {
            module_id = "themeinformation";
        }
        int information_id = id;
        int articleType = 1;
        String param = JsonUtils.toJson(star);
        // 图集足迹的文章类型为 2，其余为 1
        if (type == 1) {
            articleType = 2;
        }

        Api.getInstance().service
                .addFootprint(
                        information_id
                        , tmUser.getMember_id()
                        , title
                        , intro
                        , null
                        , module_id
                        , 1
                        , param
                        , articleType
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        baseResult -> {
                            Log.e("FootprintUtils", "msg : " + baseResult.message);
                        }
                        , throwable -> {
                            Log.e("FootprintUtils", "观看历史失败");
                            throwable.printStackTrace();
                        }
                );
    }
}
