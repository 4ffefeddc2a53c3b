/*
 * Static helpers for the video module. They register item binders with MultiTypeAdapter and pick a
 * binder for each item from its style string. They forward user actions to the Tracker singleton,
 * share video and audio links, and set the module up once. initModule calls Tracker.init and then
 * setUser, so it has to run before the tracking helpers are used. initConfig fetches the remote
 * app config and stores it through AppConfiger; the share helpers later read it back to pick a
 * share logo, and hookShare uses toLogin to gate login-only videos.
 */
package com.pelbelio.news.mobile.live_xm.video.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.GraphicCallBack;
import com.pelbelio.news.mobile.live_xm.adapter.LiveImg0Adapter;
import com.pelbelio.news.mobile.live_xm.adapter.LiveImg1Adapter;
import com.pelbelio.news.mobile.live_xm.adapter.LiveImgVideoAdapter;
import com.pelbelio.news.mobile.live_xm.audio.viewbinder.AudioAlbumBinder;
import com.pelbelio.news.mobile.live_xm.audio.viewbinder.AudioHoriBinder;
import com.pelbelio.news.mobile.live_xm.audio.viewbinder.AudioListBinder;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.common.CountUtils;
import com.pelbelio.news.mobile.live_xm.new_live.viewbinder.Live2BigBinder;
import com.pelbelio.news.mobile.live_xm.new_live.viewbinder.LiveOutTitleBinder;
import com.pelbelio.news.mobile.live_xm.pojo.AlbumHeadResp;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.AudioCardViewBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoAdBigBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoBannerBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoCardViewBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoFlipperBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoFullSreenBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoHorizonBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoRoundCardViewBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoSmallBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoTitleBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoTitleOutViewBinder;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.tmkit.dev.track2.Tracker;
import com.ixnevex.tmkit.dev.track2.model.UserInfo;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.ServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.xw.dlnaplayer.VApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class VideoUtils {

    /**
     * Guards initModule so its setup runs at most once per process; it is set only after every
     * setup step has run.
     */
    private static boolean sIsInit = false;
    /**
     * Read from the stored base config in initModule. It stays false if the key is absent or
     * parsing fails.
     */
    public static boolean sHideToolbar = false;
    /**
     * JSON key in the stored base config whose string value becomes the Tracker id.
     */
    private static final String TRACK_ID_NAME = "android_track_id";
    private static final String VIDEO_HIDE_TITLE = "video_hide_title";

    /**
     * Registers the single binder used for section title rows.
     */
    public static void registerTitle(@NonNull MultiTypeAdapter adapter) {
        adapter.register(VideoTitle.class, new VideoTitleBinder());
    }

    public static void registerVideoItem(@NonNull MultiTypeAdapter adapter) {
        adapter.register(VideoItem.class, new VideoCardViewBinder());
    }

    /**
     * Returns the stored user only when one exists with a non-zero member id. Otherwise it opens
     * the login screen through the implicit action built from the package name plus
     * ".usercenter.login" and returns null, so callers can test for null and abort.
     */
    public static TMUser toLogin(Context context) {
        TMUser user = TMSharedPUtil.getTMUser(context);
        if (user == null || user.getMember_id() == 0) {
            try {
                Intent intent = new Intent(context.getPackageName() + ".usercenter.login");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        return user;
    }

    /**
     * The linker's return value is an index into the binders passed to to(...): 0 banner, 1
     * horizontal, 2 the audio horizontal binder. Any other style falls back to 0. templateConf
     * must be non-null, since its style is read without a check.
     */
    public static void registerPlate(@NonNull MultiTypeAdapter adapter) {
        adapter.register(VideoPlateResult.VideoPlate.class)
                .to(new VideoBannerBinder(), new VideoHorizonBinder(), new AudioHoriBinder())
                .withLinker((position, videoPlate) -> {
                    int type = 0;
                    if ("banner".equals(videoPlate.templateConf.style)) {
                        type = 0;
                    } else if ("horizontal".equals(videoPlate.templateConf.style)) {
                        type = 1;
                    } else if ("video_bigimg".equals(videoPlate.templateConf.style)) {
                        type = 2;
                    }
                    return type;
                });
    }

    /**
     * Picks one of ten binders by VideoItem style; the returned index matches the order in
     * to(...). The style comparisons are case-sensitive, so "SLIDE" and "BIGIMG" match only in
     * upper case. An unrecognized or null style gives 0, the plain card binder.
     */
    public static void registerItem(@NonNull MultiTypeAdapter adapter, AudioCardViewBinder.AudioCardListener
            audioCardListener) {
        adapter.register(VideoItem.class)
                .to(new VideoCardViewBinder(), new VideoSmallBinder(), new AudioCardViewBinder(audioCardListener)
                        , new VideoFlipperBinder(), new VideoAdBigBinder(), new AudioAlbumBinder(), new AudioListBinder()
                        , new VideoRoundCardViewBinder(), new VideoFullSreenBinder(), new VideoTitleOutViewBinder())
                .withLinker((position, videoItem) -> {
                    int type = 0;
                    // A "list" or "card" item whose getType() is 2 goes to AudioCardViewBinder
                    // (index 2); every other list or card item uses VideoCardViewBinder.
                    if ("list".equals(videoItem.style) || "card".equals(videoItem.style)) {
                        if (videoItem.getType() == 2) {
                            type = 2;
                        } else {
                            type = 0;
                        }
                    } else if ("small".equals(videoItem.style)) {
                        type = 1;
                    } else if ("SLIDE".equals(videoItem.style)) {
                        type = 3;
                    } else if ("BIGIMG".equals(videoItem.style)) {
                        type = 4;
                    } else if ("video_zj".equals(videoItem.style)) {
                        type = 5;
                    } else if ("video_list".equals(videoItem.style)) {
                        type = 6;
                    } else if ("cool_big".equals(videoItem.style)) {
                        type = 7;
                    }else if ("big_full".equals(videoItem.style)) {
                        type = 8;
                    }  else if ("title_out".equals(videoItem.style)) {
                        type = 9;
                    }
                    return type;
                });
    }

    /**
     * The layout is chosen by the first content entry of type 2, 3 or 4. For example, content
     * types [1, 3, 2] stop at the 3 and give index 2, the image-video binder. Types [1, 1] find no
     * match and give 0. An empty content list also gives 0.
     */
    public static void registerGraphic(@NonNull MultiTypeAdapter adapter, String title, GraphicCallBack callBack) {
        adapter.register(GraphicInfo.class)
                .to(new LiveImg0Adapter(callBack, title), new LiveImg1Adapter(callBack, title), new LiveImgVideoAdapter(callBack, title))
                .withLinker((position, graphicInfo) -> {
                    int type = 0;
                    for (int i = 0; i < graphicInfo.getContent().size(); i++) {
                        GraphicInfo.ContentBean bean = graphicInfo.getContent().get(i);
                        if (bean.getType() == 2) {
                            type = 1;
                            break;
                        } else if (bean.getType() == 3 || bean.getType() == 4) {
                            type = 2;
                            break;
                        }
                    }
                    return type;
                });
    }


    /**
     * Only the "out_title" style selects LiveOutTitleBinder; every other style, null included,
     * uses the big binder.
     */
    public static void registerLive(@NonNull MultiTypeAdapter adapter) {
        adapter.register(Live2Details.class)
                .to(new Live2BigBinder(), new LiveOutTitleBinder())
                .withLinker((position, live2Details) -> {
                    int type = 0;
                    if ("out_title".equals(live2Details.style)) {
                        type = 1;
                    }
                    return type;
                });
    }

    /**
     * Sends a like when isPraise is true and a dislike otherwise, keyed by modelName and the
     * channel id as a string.
     */
    public static void hookPraise(boolean isPraise, int channelId, String modelName) {
        if (isPraise) {
            Tracker.getInstance().like(modelName, String.valueOf(channelId), null);
        } else {
            Tracker.getInstance().disLike(modelName, String.valueOf(channelId), null);
        }
    }

    /**
     * Same pattern as hookPraise, for collecting and un-collecting.
     */
    public static void hookStar(boolean isStart, int channelId, String modelName) {
        if (isStart) {
            Tracker.getInstance().collect(modelName, String.valueOf(channelId), null);
        } else {
            Tracker.getInstance().disCollect(modelName, String.valueOf(channelId), null);
        }
    }

    /**
     * Checks run in order: a null item is ignored, an item flagged is_login == 1 needs a logged-in
     * user (toLogin may open the login screen), and only items with is_reprint == 1 can be shared.
     * Any other value shows a toast and stops.
     */
    public static void hookShare(Context ctx, final VideoItem videoItem, String modelName) {

        if (videoItem == null) {
            return;
        }
        if (videoItem.getIs_login() == 1) {
            if (toLogin(ctx) == null) {
                return;
            }
        }
        if (videoItem.getIs_reprint() != 1) {
            ToastUtil.showToast("此视频不可分享");
            return;
        }
        AppConfig.Config config = AppConfiger.getInstance().getConfig(ctx);
        // The config's shareLogo wins when present; otherwise the video thumbnail is the share
        // image.
        String shareLogo = "";
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            shareLogo = config.shareLogo;
        } else {
            shareLogo = videoItem.getThumbnail();
        }
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setThumb(shareLogo);
        String intro = videoItem.getVideo_intro();
        // An empty intro is replaced by the title, so the shared description is never blank while
        // a title exists.
        if (TextUtils.isEmpty(intro) || "".equals(intro)) {
            intro = videoItem.getVideo_title();
        }
        linkShare.setDescription(intro);
        linkShare.setTitle(videoItem.getVideo_title());
        linkShare.setUrl(videoItem.getShare_url());
        TMShareUtil.getInstance(ctx).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "====分享成功===");
                // Only a completed share counts. It bumps the video's forward_num counter and
                // sends a share event; a null platform is reported as an empty string. Errors and
                // cancels do nothing.
                IncVideoUtils.incVideoScan(ctx, videoItem.getVideo_id(), "forward_num");
                share(videoItem.getVideo_id(), platform == null ? "" : platform.getName(), modelName);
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
     * Same flow as hookShare for an audio album, without the login and reprint checks. The album's
     * theme id is used as the counted id, and the event is reported under a fixed model name.
     */
    public static void shareAudiio(Context ctx, AlbumHeadResp.AlbumHeadData headResp) {
        if (headResp == null) {
            return;
        }
        AppConfig.Config config = AppConfiger.getInstance().getConfig(ctx);
        String shareLogo = "";
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            shareLogo = config.shareLogo;
        } else {
            shareLogo = headResp.getShare_img();
        }
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setThumb(shareLogo);
        String intro = headResp.getDescription();
        if (TextUtils.isEmpty(intro) || "".equals(intro)) {
            intro = headResp.getTheme_name();
        }
        linkShare.setDescription(intro);
        linkShare.setTitle(headResp.getTheme_name());
        linkShare.setUrl(headResp.getShare_url());
        TMShareUtil.getInstance(ctx).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "====分享成功===");
                IncVideoUtils.incVideoScan(ctx, headResp.getTheme_id(), "forward_num");
                share(headResp.getTheme_id(), platform.getName(), "音频");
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
     * Like the other Tracker wrappers below, it passes modelName first and the channel id as a
     * string. Only the show-detail, hide-detail, play, stop and full-screen events carry playId;
     * the rest pass null.
     */
    public static void share(int channelId, String from, String modelName) {
        Tracker.getInstance().share(modelName, String.valueOf(channelId), from, null);
    }

    public static void trackShow(int channelId, String modelName) {
        Tracker.getInstance().showItem(modelName, String.valueOf(channelId), null);
    }

    public static void trackShowDetails(int channelId, String modelName, String playId) {
        Tracker.getInstance().showDetail(modelName, String.valueOf(channelId), playId);
    }

    public static void disDetails(int channelId, String modelName, String playId) {
        Tracker.getInstance().disDetail(modelName, String.valueOf(channelId), playId);
    }


    public static void addComment(int channelId, String modelName) {
        Tracker.getInstance().addComment(modelName, String.valueOf(channelId), null);
    }

    public static void complaint(int channelId, String modelName) {
        Tracker.getInstance().complaint(modelName, String.valueOf(channelId), null);
    }

    public static void playVideo(int channelId, String modelName, String playId) {
        Tracker.getInstance().playVideo(modelName, String.valueOf(channelId), playId);
    }

    public static void stopVideo(int channelId, String modelName, String playId) {
        Tracker.getInstance().stopVideo(modelName, String.valueOf(channelId), playId);
    }

    /**
     * Does nothing when no user is stored. Tracker must already be initialized, which is why
     * initModule calls this right after Tracker.init.
     */
    public static void setUser(Context context) {
        TMUser user = TMSharedPUtil.getTMUser(context);
        if (user != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.userCode = String.valueOf(user.getMember_id());
            userInfo.userName = user.getMember_nickname();
            userInfo.realName = user.getMember_real_name();
            userInfo.status = String.valueOf(user.getStatus());
            userInfo.email = user.getEmail();
            userInfo.mobile = user.getMobile();
            userInfo.headPic = user.getHead_pic();
            userInfo.deleted = String.valueOf(user.getDeleted());
            // TextUtils.equals tolerates null, so any sex other than "1", null included, maps to
            // 2.
            userInfo.sex = TextUtils.equals(user.getSex(), "1") ? 1 : 2;
            Tracker.getInstance().setUser(userInfo);
        }
    }

    /**
     * Setup order matters: the player manager, the DLNA application, the devkit and the count
     * upload come first. Then the track id and toolbar flag are read from the stored base config,
     * Tracker is initialized, and finally the user is attached to Tracker.
     */
    public static void initModule(Context context) {
        if (!sIsInit) {
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            VApplication.init(context.getApplicationContext());
            TmDevkit.init(context);
            CountUtils.upload(context);
            String trackId = null;
            // Any failure reading or parsing the stored JSON is caught. trackId then stays null
            // and is still passed to Tracker.init, so tracking setup continues without an id.
            try {
                String config = TMSharedPUtil.getTMBaseConfigString(context);
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(config, JsonObject.class);
                if (jsonObject.has(TRACK_ID_NAME)) {
                    trackId = jsonObject.get(TRACK_ID_NAME).getAsString();
                }
                if (jsonObject.has(VIDEO_HIDE_TITLE)) {
                    sHideToolbar = jsonObject.get(VIDEO_HIDE_TITLE).getAsBoolean();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Tracker.init(context, trackId);
            setUser(context);
            // Set last, so the guard only closes after the whole sequence has run without an
            // uncaught exception.
            sIsInit = true;
        }
    }

    public static void videoInFull(int channelId, String modelName, String playId) {
        Tracker.getInstance().videoInFull(modelName, String.valueOf(channelId), playId);
    }

    public static void videoOutFull(int channelId, String modelName, String playId) {
        Tracker.getInstance().videoOutFull(modelName, String.valueOf(channelId), playId);
    }

    public static void closeAudio() {
        // isInitialize is checked first, so getInstance is called only after the player has been
        // initialized. Audio is paused only while it is playing.
        if (MusicPlayer.isInitialize() && MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }
    }

    /**
     * Parses a "width:height" string into a ratio, for example "16:9" gives 16 / 9 ≈ 1.78. Empty
     * or null input, or a string without a colon such as "16", gives 1. Non-numeric parts throw
     * NumberFormatException, which this method does not catch. Only the first two parts are used.
     */
    public static float getWidthHeight(String style) {
        float radio = 1;
        if (TextUtils.isEmpty(style)) {
            radio = 1.0f;
        } else {
            String[] res = style.split(":");
            if (res.length >= 2) {
                int width = Integer.parseInt(res[0]);
                int height = Integer.parseInt(res[1]);
                radio = width * 1.0f / height;
            }
        }
        return radio;
    }

    /**
     * Fetches the app config on the io scheduler and delivers the result on the main thread. On
     * success the config gets a header map holding the base URL as "domain" and is saved through
     * AppConfiger. A non-empty saasDomain replaces TmOkClient.SAAS_V2 before the callback runs. A
     * null response or config, or an error, calls onFailder. The returned Disposable lets the
     * caller drop the subscription.
     */
    public static Disposable initConfig(Context ctx, ConfigCallBack callBack) {
        Map<String, Object> header = new HashMap<>();
        header.put("domain", TMServerConfig.BASE_URL);
        return ServerConfig.getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfig -> {
                    if (appConfig != null && appConfig.config != null) {
                        appConfig.config.header = header;
                        AppConfiger.getInstance().saveConfig(ctx, appConfig.config);
                        if (!TextUtils.isEmpty(appConfig.config.saasDomain)) {
                            TmOkClient.SAAS_V2 = appConfig.config.saasDomain;
                        }
                        callBack.onSuccess(appConfig.config);
                    } else {
                        callBack.onFailder();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    callBack.onFailder();
                });

    }

}
