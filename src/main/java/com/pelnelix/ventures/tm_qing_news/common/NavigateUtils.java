/*
 * Routes feed items, ads and recommendations to the right screen. navigate(Information) picks a
 * target from moduleType, url, type and the module or banner name. It then hands off to an in-app
 * web page, the photo viewer, a fragment host, or a video, audio, album or live screen. Video,
 * audio, live and matrix screens are reached by loading a helper class by name and invoking one of
 * its methods through reflection, so a missing class or method ends in a caught exception and a
 * short toast. getNavigateType and getRecommendType return the label and icon drawn on list items,
 * or null when an item gets none.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.web.AdvertiseH5Activity;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;

import java.lang.reflect.Method;

/**
 * 导航相关
 */
public class NavigateUtils {

    /**
     * Checks run in a fixed order and the first match wins. A moduleType of fcvideo opens the
     * video by informationId. Otherwise a non-empty url decides alone. Only items without a url
     * reach the type switch, where for example type 3 with bannerModuleName fcinformation and
     * bannerUsedType 2 opens the photo viewer for bannerUsedId.
     */
    public static void navigate(Context context, Information info) {
        // A null item only logs an error and starts nothing.
        if (info == null) {
            //必要的错误提示
            Logger.e("navigate information is null");
            return;
        }
        if (!TextUtils.isEmpty(info.moduleType)) {
            if ("fcvideo".equals(info.moduleType)) {
                navigate2Video(context, info.informationId);
                return;
            }
        }
        if (!TextUtils.isEmpty(info.url)) {
            // A url without "http" still returns below, so it never falls through to the type
            // switch. Opened external pages also record a footprint under the fcinformation
            // module.
            if (info.url.contains("http")) {
                navigate2ExternalH5(context, info.informationTitle, info.intro, info.url, info.thumbnail, info.informationId);
                FootprintUtils.addExtUrlFootprint(context, info.informationId, "fcinformation", info.url);
            }
            return;
        }
        // Type 0 routes on moduleName and opens used_id, not informationId. A videoInfo.type of 2
        // selects the audio screen instead of the video screen, and a moduleName not listed here
        // does nothing.
        if (info.type == 0) {
            if ("fcvideo".equals(info.moduleName)) {
                if (info.videoInfo != null && info.videoInfo.type == 2) {
                    navigate2Audio(context, info.used_id);
                } else {
                    navigate2Video(context, info.used_id);
                }
            } else if ("fcvideo_theme".equals(info.moduleName)) {
                navigate2AudioAlbum(context, info.used_id);
            } else if ("fcfind".equals(info.moduleName)) {
                TMNewsNavigateActivity.navigate2Service(context, info.used_id, info.informationId, info.thumbnail);
            } else if ("fcinformation_theme".equals(info.moduleName)) {
                navigate2H5(context, info.informationTitle, info.intro, info.h5url, info.thumbnail, info.informationId);
            } else if ("fslive".equals(info.moduleName)) {
                // A live item needs its moduleInfo for the share url and live id; without it only
                // a toast is shown.
                LiveModuleInfo liveModuleInfo = info.moduleInfo;
                if (liveModuleInfo != null) {
                    navigate2Live(context, liveModuleInfo.share_url, liveModuleInfo.id);
                } else {
                    ToastUtils.showToast(context, "直播内容为空");
                }
            }
        } else if (info.type == 1) {
            // Type 1 opens the item's h5url as an in-app page, which returns early if h5url is
            // empty.
            navigate2H5(context, info.informationTitle, info.intro, info.h5url, info.thumbnail, info.informationId);
        } else if (info.type == 2) {
            // Type 2 opens the photo viewer for the item itself with information_type 1.
            navigate2Pic(context, info.informationId,1);
        } else if (info.type == 3) {
            // Type 3 (banner) routes on bannerModuleName and opens bannerUsedId. Every remaining
            // banner case, including fcinformation with bannerUsedType 1 and theme banners, opens
            // the item's own h5url.
            if ("fcvideo".equals(info.bannerModuleName)) {
                if (info.videoInfo != null && info.videoInfo.type == 2) {
                    navigate2Audio(context, info.bannerUsedId);
                } else {
                    navigate2Video(context, info.bannerUsedId);
                }
            } else if ("fcfind".equals(info.bannerModuleName)) {
                TMNewsNavigateActivity.navigate2Service(context, info.bannerUsedId, info.informationId, info.thumbnail);
            } else if ("fcinformation".equals(info.bannerModuleName) && info.bannerUsedType == 2) {
                navigate2Pic(context, info.bannerUsedId,1);
            } else if ("fcinformation".equals(info.bannerModuleName) && info.bannerUsedType == 1) {
                navigate2H5(context, info.informationTitle, info.intro, info.h5url, info.thumbnail, info.informationId);
            } else if ("fcinformation_theme".equals(info.bannerModuleName)) {
                navigate2H5(context, info.informationTitle, info.intro, info.h5url, info.thumbnail, info.informationId);
            } else {
                navigate2H5(context, info.informationTitle, info.intro, info.h5url, info.thumbnail, info.informationId);
            }
        }
    }

    /**
     * Follows the same branches as navigate but only builds a label and icon. Type 1 items,
     * unlisted module names and the four round or big-image theme styles yield null. info must be
     * non-null because its fields are read at once.
     */
    public static Type getNavigateType(Information info) {
        Type tp = null;
        if (info.type == 0) {
            if ("fcvideo".equals(info.moduleName)) {
                if (info.videoInfo != null && info.videoInfo.type == 2) {
                    tp = new Type("音频", R.mipmap.tm_qing_news_shipin);
                } else {
                    tp = new Type("视频", R.mipmap.tm_qing_news_shipin);
                }
            } else if ("fcinformation_theme".equals(info.moduleName)) {
                // && binds tighter than ||, so the style checks below run when
                // ServerConfig.themeAlias is empty, or when style is neither news_list nor
                // news_right_img. For example, with themeAlias set and style news_list the result
                // stays null. With style news_big_img it stays null either way through its empty
                // branch.
                if (TextUtils.isEmpty(ServerConfig.themeAlias) || !"news_list".equals(info.style) && !"news_right_img".equals(info.style))
                    if ("news_big_img".equals(info.style)) {

                    } else if ("round_left_43".equals(info.style)) {

                    } else if ("round_right_43".equals(info.style)) {

                    } else if ("round_big_169".equals(info.style)) {

                    } else {
                        // Only theme items whose style is none of the four listed get the topic
                        // label and icon.
                        tp = new Type("专题", R.mipmap.tm_qing_news_zhuanti);
                    }
            }
        } else if (info.type == 2) {
            tp = new Type("图集", R.mipmap.tm_qing_news_tuji);
        } else if (info.type == 3) {
            if ("fcvideo".equals(info.bannerModuleName)) {
                if (info.videoInfo != null && info.videoInfo.type == 2) {
                    tp = new Type("音频", R.mipmap.tm_qing_news_shipin);
                } else {
                    tp = new Type("视频", R.mipmap.tm_qing_news_shipin);
                }
            } else if ("fcinformation".equals(info.bannerModuleName) && info.bannerUsedType == 2) {
                tp = new Type("图集", R.mipmap.tm_qing_news_tuji);
            } else if ("fcinformation_theme".equals(info.bannerModuleName)) {
                tp = new Type("专题", R.mipmap.tm_qing_news_zhuanti);
            }
        }
        return tp;
    }

    /**
     * 站内H5页面跳转
     */
    public static void navigate2H5(Context context, String title, String description, String loadUrl, String thumbnail, int newsId) {

        // An empty or null url starts nothing.
        if (TextUtils.isEmpty(loadUrl)) {
            return;
        }
        // An empty description falls back to the title before it is passed on as an extra.
        if (TextUtils.isEmpty(description) || "".equals(description)) {
            description = title;
        }
        //广告H5地址走广告H5页面
        if (loadUrl.contains("/web/fsad/h5.html")) {
            Intent intent = new Intent(context, AdvertiseH5Activity.class);
            intent.putExtra("url", loadUrl);
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("thumbnail", thumbnail);
            context.startActivity(intent);
        } else {
            H5Activity.startH5(context, title, loadUrl, description, thumbnail, newsId);
        }
    }

    /**
     * Unlike navigate2H5 there is no empty-url check and no ad routing; every call goes to
     * startRecommendH5.
     */
    public static void navigate2RecommendH5(Context context, String title, String description, String loadUrl, String thumbnail, int newsId) {
        if (TextUtils.isEmpty(description) || "".equals(description)) {
            description = title;
        }
        H5Activity.startRecommendH5(context, title, loadUrl, description, thumbnail, newsId);
    }

    /**
     * loadUrl is dereferenced without a check, so callers must pass a non-null url. Ad pages are
     * routed the same way as in navigate2H5.
     */
    public static void navigate2ExternalH5(Context context, String title, String description, String loadUrl, String thumbnail, int newsId) {
        if (TextUtils.isEmpty(description) || "".equals(description)) {
            description = title;
        }
        //广告H5地址走广告H5页面
        if (loadUrl.contains("/web/fsad/h5.html")) {
            Intent intent = new Intent(context, AdvertiseH5Activity.class);
            intent.putExtra("url", loadUrl);
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("thumbnail", thumbnail);
            context.startActivity(intent);
        } else {
            H5Activity.startExternalH5(context, title, loadUrl, description, thumbnail, newsId);
        }
    }

    /**
     * 广告页跳转
     */
    public static void navigate2Ad(Context context, AdvertisResp info) {
        // A null ad does nothing. jumpType 0 opens external_url as an external page with the title
        // as description, resource_url as thumbnail and newsId 0. jumpType 1 opens a native
        // screen, and any other jumpType does nothing.
        if (info != null) {
            String description = info.getTitle();
            if (info.jumpType == 0) {
                navigate2ExternalH5(context, info.getTitle(), description, info.getExternal_url(), info.getResource_url(), 0);
            } else if (info.jumpType == 1) {
                //跳转到原生页面
                try {
                    // When androidSrc names the navigate activity, androidParam is parsed as an
                    // integer plate id for the no-lazy page fragment. A non-numeric param throws
                    // NumberFormatException, which the catch below absorbs.
                    if (TMNewsNavigateActivity.class.getName().equals(info.androidSrc)) {
                        Bundle mArguments = new Bundle();
                        mArguments.putInt("plate_id", Integer.parseInt(info.androidParam));
                        TMNewsNavigateActivity.navigate2Fragment(context, "com.pelnelix.ventures.tm_qing_news.ui.TMNewsNoLazyPageFragment", info.getTitle(), mArguments);
                    } else if (!TextUtils.isEmpty(info.androidSrc) && info.androidSrc.contains("Activity")) {
                        Intent intent = new Intent(context, Class.forName(info.androidSrc));
                        intent.putExtra("json_parameter", info.androidParam);
                        context.startActivity(intent);
                    } else {
                        Bundle mArguments = new Bundle();
                        mArguments.putString("json_parameter", info.androidParam);
                        TMNewsNavigateActivity.navigate2Fragment(context, info.androidSrc, info.getTitle(), mArguments);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * type is forwarded unchanged as information_type; every caller in this class passes 1.
     */
    public static void navigate2Pic(Context context, int newsId,int type) {
        Intent intent = new Intent(context, TMNewsPhotosActivity.class);
        intent.putExtra("information_id", newsId);
        intent.putExtra("information_type", type);
        context.startActivity(intent);

    }

    /**
     * Looks up startAudioDetailsActivity(Context, int) by name on each call. A missing class or
     * method, or an exception thrown inside the target, is caught here and reported with a toast.
     */
    public static void navigate2Audio(Context context, int id) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startAudioDetailsActivity", Context.class, int.class);
            method.invoke(method, context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "音频跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigate2Video(Context context, int videoId) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startVideoActivity", Context.class, int.class);
            method.invoke(method, context, videoId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "视频跳转失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The reflected signature must match exactly, including the primitive int[] for the video ids.
     * The info id, the id array and the matrix id are passed through unchanged.
     */
    public static void navigate2DY2(Context context, int infoId, int[] videoIds, int matrixId) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startDy2Activity", Context.class, int.class, int[].class,int.class);
            method.invoke(method, context, infoId, videoIds,matrixId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "视频跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens an audio album via startAudioActivity with the same reflection and toast-on-failure
     * pattern.
     */
    public static void navigate2AudioAlbum(Context context, int id) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startAudioActivity", Context.class, int.class);
            method.invoke(method, context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "专辑跳转失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 推荐数据跳转功能（根据条目类型处理）
     */
    public static void recommNnavigate(Context context, RecommendInfo info) {
        // Item type 1 opens a recommended web page with the title also used as description, type 2
        // the photo viewer, and type 4 the video screen. Other types do nothing, and info must be
        // non-null.
        if (info.getItemType() == 1) {
            navigate2RecommendH5(context, info.getTitle(), info.getTitle(), info.getUrl(), info.getCoverUrl(), info.getItemId());
        } else if (info.getItemType() == 2) {
            navigate2Pic(context, info.getItemId(),1);
        } else if (info.getItemType() == 4) {
            //视频走直播模块的跳转
            navigate2Video(context, info.getItemId());
        }
    }

    /**
     * Passes the share url and live id to startLiveH5Activity on the video helper class.
     */
    private static void navigate2Live(Context context, String shareUrl, int liveId) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startLiveH5Activity", Context.class, String.class, int.class);
            method.invoke(method, context, shareUrl, liveId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "直播跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 推荐数据类型
     */
    public static Type getRecommendType(RecommendInfo info) {
        // Only type 4 (video) and type 2 (gallery) get a label and icon; all other types,
        // including web pages, yield null.
        Type tp = null;
        int type = info.getItemType();
        if (type == 4) {
            tp = new Type("视频", R.mipmap.tm_qing_news_shipin);
        } else if (type == 2) {
            tp = new Type("图集", R.mipmap.tm_qing_news_tuji);
        }
        return tp;
    }

    /**
     * This method and the other matrix helpers below call StartClassUtils by reflection. On any
     * failure they show a toast instead of crashing.
     */
    public static void navigateManuscript(Context mContext) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startManuscript", Context.class);
            method.invoke(method, mContext);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "跳转稿件失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always passes the fixed string "Atlas_type" as the second argument of startAtlas.
     */
    public static void navigatePic(Context mContext) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startAtlas", Context.class, String.class);
            method.invoke(method, mContext,"Atlas_type");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "跳转图集失败",Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigatePersonMatrix(Context mContext, int matrixId) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startPersonMatrix", Context.class, int.class);
            method.invoke(method,mContext, matrixId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "跳转失败",Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigateAsset(Context mContext) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startAssetActivity", Context.class);
            method.invoke(method, mContext);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "跳转失败",Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigateShort(Context mContext) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startShortActivity", Context.class);
            method.invoke(method, mContext);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "跳转失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards both the id_type string and the numeric id to startLiveActivity.
     */
    public static void navigateLive(Context mContext, String id_type, int id) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startLiveActivity", Context.class, String.class, int.class);
            method.invoke(method, mContext, id_type, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "跳转失败",Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigateMedia(Context mContext, String mediaId) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startMediaActivity", Context.class, String.class);
            method.invoke(method, mContext, mediaId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "跳转失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the video helper class rather than StartClassUtils and passes both the video id and the
     * matrix id to startSmallVideo.
     */
    public static void navigateDyPlayer(Context mContext, int videoId, int matrixId) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startSmallVideo", Context.class, int.class, int.class);
            method.invoke(method,mContext, videoId, matrixId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "跳转失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the display name and drawable resource id for a list badge. The constructor is
     * package-private, so only this package can create one.
     */
    public static class Type {

        Type(String name, int resId) {
            this.resId = resId;
            this.name = name;
        }

        public int resId;
        public String name;

    }

}
