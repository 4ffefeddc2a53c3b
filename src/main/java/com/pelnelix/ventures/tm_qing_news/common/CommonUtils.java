/*
 * Wires the news feed's MultiType adapter and styles title bars and tinted views. Each register
 * method binds a model class either to one binder or to an ordered binder array plus a linker.
 * Each linker turns a server style string, a type code or a comma-separated image list into an
 * index into that array, so a binder's position in a to(...) call is part of the contract with its
 * linker. registerAll applies the title, decoration, information, plate and discover-title
 * registrations to one adapter; the recommend, personality and no-tag information registrations
 * are not included in it. The remaining static helpers size a title bar to status bar height plus
 * 48dp, convert dp to px, gate actions on a stored logged-in user, and apply colors read from
 * shared preferences, server config or app config.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.callback.BannerSelectListener;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration2;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;
import com.pelnelix.ventures.tm_qing_news.viewbinder.AdvertisBigBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.AdvertisFlipperBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.AttentionGridBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Banner3Bi4ViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerAngleGradientBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerBorderViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerFilletViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerOutBigTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerOutTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerOutTitleLogoBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BigNewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BigNewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BigNewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BigNewsVideoItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CardNewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CardNewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CardNewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CardNewsVideoItemBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CommentFlipperBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverCenterTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverDefaultTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverLineBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverOneViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ExpressViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.FilletRectangleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.FilletSquareBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.FiveleftLogoBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.HorizatalImgBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LeaderBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LeaderTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LeftLogoBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.MarqueeViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsDecoration2Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsDecorationBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsRectBannerBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NumBannerBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.OneLineHoriBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityBigBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityImgTxtBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityRightBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityTxtBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityVideoBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PlatformViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PlayerHorizontalBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Recommend0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Recommend1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Recommend3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RenShiBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RightNewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RightNewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RightNewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Round3ItemBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RoundBigItemBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RoundLeft1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RoundRight1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ServiceBannerBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.SlowLiveBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ThirdItemBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ThirdMoreHorinBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.TvRadioBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.TwoLineHoriBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.UpFlipperBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.UpFlipperServiceBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ZhengKuBinder;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Stateless holder of static helpers with no fields, so each method depends only on its arguments
 * and on the preferences and config it reads.
 */
public class CommonUtils {

    /**
     * 注册所有
     * @param adapter 适配器
     * @param selectListener Banner接口
     */
    public static void registerAll(@NonNull MultiTypeAdapter adapter, BannerSelectListener selectListener) {
        // Each call registers a different model class (NewsTitle, the two decoration classes,
        // Information, Plates.Plate, DiscoverTitle), so this one call covers all five item
        // families of the feed.
        registerTitle(adapter);
        registerDecoration(adapter);
        registerInformation(adapter);
        // The listener reaches only the two plate binders constructed with it,
        // BannerAngleGradientBinder and NumBannerBinder.
        registerPlates(adapter, selectListener);
        registerDiscoverTitle(adapter);
    }

    /**
     * 注册信息流
     * @param adapter 适配器
     */
    public static void registerInformation(@NonNull MultiTypeAdapter adapter) {
        // The linker returns an index into this binder array, so reordering the array changes
        // which layout each style gets. Positions 0-11 form four groups of three (list, right
        // image, big image, card), each ordered as no image, one image, several images; positions
        // 12-28 are single-purpose binders.
        adapter.register(Information.class)
                .to(
                        new NewsItem0Binder(),
                        new NewsItem1Binder(),
                        new NewsItem3Binder(),
                        new RightNewsItem0Binder(),
                        new RightNewsItem1Binder(),
                        new RightNewsItem3Binder(),
                        new BigNewsItem0Binder(),
                        new BigNewsItem1Binder(),
                        new BigNewsItem3Binder(),
                        new CardNewsItem0Binder(),
                        new CardNewsItem1Binder(),
                        new CardNewsItem3Binder(),
                        new NewsRectBannerBinder(),
                        new ZhengKuBinder(),
                        new RenShiBinder(),
                        new LeaderTitleBinder(),
                        new AdvertisBigBinder(),
                        new AdvertisFlipperBinder(),
                        new ThirdItemBinder(),
                        new FilletRectangleBinder(),
                        new FilletSquareBinder(),
                        new BigNewsVideoItem1Binder(),
                        new CardNewsVideoItemBinder(),
                        new RoundLeft1Binder(),
                        new RoundRight1Binder(),
                        new Round3ItemBinder(),
                        new RoundBigItemBinder(),
                        new PlatformViewBinder(),
                        new LeaderBinder()
                ).withLinker((index, newsItem) -> {
            // Styles that map to a fixed binder are checked first and ignore the thumbnail count;
            // only the remaining styles fall through to the image-count logic below.
            String style = newsItem.style;
            // Both styles go to index 12, NewsRectBannerBinder.
            if ("jx_banner".equals(style) || "news_service16".equals(style)) { //jx_banner
                return 12;
            } else if ("zhengku".equals(style)) { //政库
                // 13 is ZhengKuBinder, 14 RenShiBinder, 15 LeaderTitleBinder.
                return 13;
            } else if ("renshi".equals(style)) { //人事
                return 14;
            } else if ("leader_classify".equals(style)) { //冠名头条
                return 15;
            } else if ("SLIDE".equals(style)) { //传统轮播、样式+交互（单独）
                // SLIDE maps to 17 (AdvertisFlipperBinder) and BIGIMG to 16 (AdvertisBigBinder),
                // so the returned numbers do not follow branch order.
                return 17;
            } else if("BIGIMG".equals(style)) { // 传统单图 （单独）
                return 16;
            } else if("three_image".equals(style)) { // 三图（单独）
                // 18 is ThirdItemBinder, 19 FilletRectangleBinder, 20 FilletSquareBinder.
                return 18;
            } else if("live_horizontally".equals(style)) { // 横向直播 （单独）
                return 19;
            } else if("live_vertical".equals(style)) { // 纵向直播 （单独）
                return 20;
            } else if("news_service15".equals(style)) { // 企业样式 领导者 大图样式
                // 27 and 28 are the last two entries, PlatformViewBinder and LeaderBinder.
                return 27;
            } else if("leader_style".equals(style)) { // 领导人样式
                return 28;
            } else {
                // addInt picks the group of three: 0 list, 3 right image, 6 big image, 9 card. Any
                // style not named here, including the round_* styles and null, keeps 0 and is laid
                // out like news_list.
                int addInt = 0;
                if ("news_list".equals(style)) { //列表新闻
                    addInt = 0;
                } else if ("news_right_img".equals(style)) { //列表新闻
                    addInt = 3;
                } else if ("news_big_img".equals(style)) { //列表新闻
                    addInt = 6;
                } else if ("news_card".equals(style)) { //列表新闻
                    addInt = 9;
                }
                // imgUrls stays null for a null or empty thumbnail; otherwise split gives the URL
                // list, e.g. "a.jpg,b.jpg" yields two entries.
                String[] imgUrls = null;
                if (!TextUtils.isEmpty(newsItem.thumbnail)) {
                    imgUrls = newsItem.thumbnail.split(",");
                }
                // No thumbnail returns 0, 3, 6 or 9, the no-image binder of the group; a round_*
                // style with no thumbnail therefore gets NewsItem0Binder.
                if (imgUrls == null) { //无缩略图
                    return 0 + addInt;
                } else if (imgUrls.length <= 1) { //一张缩略图
                    // A single-thumbnail video is recognised only when all four conditions hold:
                    // type 0, moduleName fcvideo, a non-null videoInfo, and the big-image or card
                    // style. Otherwise the item falls through to the ordinary image binders.
                    if (newsItem.type == 0 && "fcvideo".equals(newsItem.moduleName) && newsItem.videoInfo != null
                            && ("news_big_img".equals(style) || "news_card".equals(style))) { //视频
                        // 21 is BigNewsVideoItem1Binder, 22 CardNewsVideoItemBinder.
                        if (("news_big_img".equals(style))) {
                            return 21;
                        } else {
                            return 22;
                        }
                    } else if ("round_left_43".equals(style)) {//圆角左图右文
                        // One-image round styles: 23 RoundLeft1Binder, 24 RoundRight1Binder, 26
                        // RoundBigItemBinder.
                        return 23;
                    } else if ("round_right_43".equals(style)) {//圆角左文右图
                        return 24;
                    } else if ("round_big_169".equals(style)) {//圆角大图
                        return 26;
                    } else {
                        // Example: news_right_img with one thumbnail returns 1 + 3 = 4,
                        // RightNewsItem1Binder.
                        return 1 + addInt;
                    }
                } else { //多张缩略图
                    if ("round_left_43".equals(style) || "round_right_43".equals(style) || "round_big_169".equals(style)) {
                        // All three round styles with several images share Round3ItemBinder at 25.
                        return 25;
                    }
                    // Example: news_card with "a,b,c" returns 2 + 9 = 11, CardNewsItem3Binder.
                    return 2 + addInt;
                }
            }
        });
    }

    public static boolean isInformationStyle(String style) {
        // Case-sensitive exact match against thirteen style names; null or any unlisted value
        // returns false.
        return "jx_banner".equals(style)
                || "news_list".equals(style)
                || "news_right_img".equals(style)
                || "news_big_img".equals(style)
                || "news_card".equals(style)
                || "three_image".equals(style)
                || "live_horizontally".equals(style)
                || "live_vertical".equals(style)
                || "round_left_43".equals(style)
                || "round_right_43".equals(style)
                || "round_big_169".equals(style)
                || "news_service15".equals(style)
                || "leader_style".equals(style);
    }

    /**
     * 是不是需要外面显示标题
     */
    public static boolean needOutTitle(String style) {
        // Only news_banner2 and hot_comment, which registerPlates maps to 24 and 23, return false;
        // null and every other style return true.
        return !"news_banner2".equals(style) && !"hot_comment".equals(style);
    }

    /**
     * 注册信息流
     * @param adapter 适配器
     */
    public static void registerInformationNoTag(@NonNull MultiTypeAdapter adapter, boolean needDistance) {
        // A reduced set of eight binders, each built with needDistance. The indexes below refer to
        // this array, not to the one in registerInformation.
        adapter.register(Information.class)
                .to(
                        new NewsItem0Binder(needDistance),
                        new NewsItem1Binder(needDistance),
                        new NewsItem3Binder(needDistance),
                        new RightNewsItem1Binder(needDistance),
                        new RightNewsItem3Binder(needDistance),
                        new RoundLeft1Binder(needDistance),
                        new RoundRight1Binder(needDistance),
                        new Round3ItemBinder(needDistance)
                ).withLinker((index, newsItem) -> {
            // Unlike registerInformation, the thumbnail count is checked first, and style only
            // chooses among binders for that count; any unlisted style behaves like news_list.
            String style = newsItem.style;
            String[] imgUrls = null;
            if (!TextUtils.isEmpty(newsItem.thumbnail)) {
                imgUrls = newsItem.thumbnail.split(",");
            }
            if (imgUrls == null) { //无缩略图
                // No thumbnail gives NewsItem0Binder whatever the style.
                return 0;
            } else if (imgUrls.length <= 1) { //一张缩略图
                // One image: news_list gives 1 (NewsItem1Binder), news_right_img 3
                // (RightNewsItem1Binder), round_left_43 5 (RoundLeft1Binder), round_right_43 6
                // (RoundRight1Binder); round_big_169 and other styles give 1.
                if ("news_list".equals(style)) { //列表新闻
                    return 1;
                } else if ("news_right_img".equals(style)) { //列表新闻
                    return 3;
                } else if ("round_right_43".equals(style)) { //列表新闻
                    return 6;
                } else if ("round_left_43".equals(style)) { //列表新闻
                    return 5;
                } else {
                    return 1;
                }
            } else { //多张缩略图
                // Several images give 2 (NewsItem3Binder), 4 (RightNewsItem3Binder), or 7
                // (Round3ItemBinder) for either round style.
                if ("news_list".equals(style)) { //列表新闻
                    return 2;
                } else if ("news_right_img".equals(style)) { //列表新闻
                    return 4;
                } else if ("round_right_43".equals(style) || "round_left_43".equals(style)) {
                    return 7;
                }
                return 2;
            }
        });
    }

    /**
     * 注册板块
     * @param adapter 适配器
     */
    public static void registerPlates(@NonNull MultiTypeAdapter adapter, BannerSelectListener selectListener) {
        // The linker indexes into this array; positions 16 and 26 hold the two binders built with
        // selectListener.
        adapter.register(Plates.Plate.class)
                .to(
                        new BannerViewBinder(),
                        new BannerBorderViewBinder(),
                        new DiscoverOneViewBinder(),
                        new DiscoverViewBinder(),
                        new ExpressViewBinder(),
                        new BannerOutTitleBinder(),
                        new LeftLogoBinder(),
                        new TwoLineHoriBinder(),
                        new OneLineHoriBinder(),
                        new TvRadioBinder(),
                        new HorizatalImgBinder(),
                        new UpFlipperBinder(),
                        new AttentionGridBinder(),
                        new BannerOutBigTitleBinder(),
                        new SlowLiveBinder(),
                        new ThirdMoreHorinBinder(),
                        new BannerAngleGradientBinder(selectListener),
                        new BannerOutTitleLogoBinder(),
                        new Banner3Bi4ViewBinder(),
                        new FiveleftLogoBinder(),
                        new ServiceBannerBinder(),
                        new UpFlipperServiceBinder(),
                        new PlayerHorizontalBinder(),
                        new CommentFlipperBinder(),
                        new BannerFilletViewBinder(),
                        new MarqueeViewBinder(),
                        new NumBannerBinder(selectListener)
                )
                .withLinker((index, newsPlate) -> {
                    // A plate with no templateConf or an empty style gets index 0,
                    // BannerViewBinder, the same as news_banner and any unknown style.
                    String style = newsPlate.templateConf == null ? null : newsPlate.templateConf.style;
                    if (TextUtils.isEmpty(style)) {
                        return 0;
                    } else if (style.contains("news_service")) { //服务列表
                        if ("news_service5".equals(style)) {
                            return 6;
                        } else if ("news_service6".equals(style)) {
                            return 9;
                        } else if ("news_service7".equals(style)) {
                            // A null serviceLists counts as zero. More than four services selects
                            // TwoLineHoriBinder (7); four or fewer selects OneLineHoriBinder (8).
                            if ((newsPlate.serviceLists == null ? 0 : newsPlate.serviceLists.size()) > 4) {
                                return 7;
                            } else {
                                return 8;
                            }
                        } else if ("news_service13".equals(style)) {
                            // 19 is FiveleftLogoBinder.
                            return 19;
                        } else if ("news_service14".equals(style)) {
                            // slide equal to 2 selects ServiceBannerBinder (20); any other value
                            // selects UpFlipperServiceBinder (21).
                            if(newsPlate.slide == 2) {
                                return 20;
                            } else {
                                return 21;
                            }
                        } else if ((newsPlate.serviceLists == null ? 0 : newsPlate.serviceLists.size()) > 4) {
                            return 3;
                        } else {
                            return 2;
                        }
                    } else if ("news_express".equals(style)) { //快讯
                        // 4 is ExpressViewBinder, 24 BannerFilletViewBinder, 5
                        // BannerOutTitleBinder.
                        return 4;
                    } else if ("news_banner".equals(style)) {
                            return 0;
                    } else if ("news_banner2".equals(style)) {
                        return 24;
                    }  else if ("news_banner3".equals(style)) {
                        return 5;
                    } else if ("sliding_banner".equals(style)) {
                        // 10 is HorizatalImgBinder, 11 UpFlipperBinder, 12 AttentionGridBinder.
                        return 10;
                    } else if ("roll_up_down".equals(style)) {
                        return 11;
                    } else if ("recommend_matrix".equals(style)) { //推荐
                        return 12;
                    } else if ("news_banner4".equals(style)) { //冠名专题
                        // 13 is BannerOutBigTitleBinder, 14 SlowLiveBinder, 15
                        // ThirdMoreHorinBinder.
                        return 13;
                    } else if ("slow_live".equals(style)) { //慢直播
                        return 14;
                    } else if ("slide_three_image".equals(style)) { //slide 三图
                        return 15;
                    } else if ("news_banner5".equals(style)) { //横向滚动图
                        // 16 is BannerAngleGradientBinder, 17 BannerOutTitleLogoBinder, 18
                        // Banner3Bi4ViewBinder.
                        return 16;
                    } else if ("news_banner6".equals(style)) { //Nav 去除 样式优化
                        return 17;
                    } else if ("news_banner7".equals(style)) { // Nav 信息流样式
                        return 18;
                    } else if ("video_slide".equals(style)) { //横向直播 视频轮播
                        // 22 is PlayerHorizontalBinder, 23 CommentFlipperBinder, 25
                        // MarqueeViewBinder, 26 NumBannerBinder.
                        return 22;
                    } else if ("hot_comment".equals(style)) { //指尖热评
                        return 23;
                    } else if ("no_img".equals(style)) { //无图
                        return 25;
                    } else if("banner_title_page".equals(style)) { // 标题顶部栏目
                        return 26;
                    } else {
                        return 0;
                    }
                });
    }

    /**
     * 注册标题
     * @param adapter 适配器
     */
    public static void registerTitle(@NonNull MultiTypeAdapter adapter) {
        // A single binder with no linker, so every NewsTitle uses the same layout.
        adapter.register(NewsTitle.class, new NewsTitleBinder());
    }

    /**
     * Each decoration class gets its own single binder.
     */
    public static void registerDecoration(@NonNull MultiTypeAdapter adapter) {
        adapter.register(NewsDecoration.class, new NewsDecorationBinder());
        adapter.register(NewsDecoration2.class, new NewsDecoration2Binder());
    }

    /**
     * 注册推荐页标题
     * @param adapter 适配器
     */
    public static void registerDiscoverTitle(@NonNull MultiTypeAdapter adapter) {
        // Indexes: 0 DiscoverTitleBinder, 1 DiscoverCenterTitleBinder, 2 DiscoverLineBinder, 3
        // DiscoverDefaultTitleBinder.
        adapter.register(DiscoverTitle.class)
                .to(
                        new DiscoverTitleBinder(),
                        new DiscoverCenterTitleBinder(),
                        new DiscoverLineBinder(),
                        new DiscoverDefaultTitleBinder()
                )
                .withLinker((index, discoverTitle) -> {
                    // Type 4 gets the line binder and types 0, 2 and 3 the centred title. Every
                    // other type, 5 to 7 and unknown values alike, gets the default title binder
                    // at 3.
                    if (discoverTitle.type == 4) {
                        return 2;
                    } else if (discoverTitle.type == 2 || discoverTitle.type == 3 || discoverTitle.type == 0) {
                        return 1;
                    } else if (discoverTitle.type == 5 || discoverTitle.type == 7 || discoverTitle.type == 6) {
                            return 3;
                    } else {
                        return 3;
                    }
                });
    }

    /**
     * 注册推荐信息
     * @param adapter 适配器
     */
    public static void registerRecommend(@NonNull MultiTypeAdapter adapter) {
        // Returned indexes 0, 1 and 2 mean no cover, one cover and several covers, matching the
        // three binders in order.
        adapter.register(RecommendInfo.class)
                .to(new Recommend0Binder(), new Recommend1Binder(), new Recommend3Binder())
                .withLinker((index, recommendInfo) -> {
                    String[] imgUrls = null;
                    // Cover URLs are comma-separated, so "x,y" has length 2 and selects
                    // Recommend3Binder; a null or empty cover selects Recommend0Binder.
                    if (!TextUtils.isEmpty(recommendInfo.getCoverUrl())) {
                        imgUrls = recommendInfo.getCoverUrl().split(",");
                    }
                    if (imgUrls == null) {
                        return 0;
                    } else if (imgUrls.length > 1) {
                        return 2;
                    } else {
                        return 1;
                    }
                });
    }

    /**
     * Reads the platform dimension status_bar_height from the android package. getDimension
     * returns pixels, so the value is already scaled for the screen. If the resource is missing
     * (id 0) or the lookup throws, the result is 0.
     */
    public static float getStatusBarHeight(Context context) {
        float statusBarHeight = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimension(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 改变titleBar的高度
     * @param activity 上下文
     * @param titleBgView TitleBar
     */
    public static void initTitleBar(Activity activity, View titleBgView) {
        // After the status bar is set translucent, the view is sized to the status bar height plus
        // 48dp, keeping 48dp of bar below the status bar area.
        TMStatusBarUtil.translucentStatusBar(activity, true);
        // 标题栏高度 = 状态栏高度 + 48dp
        int statusBarHeight = (int) getStatusBarHeight(activity);
        // The float height was truncated to int just above. Example: a 72px status bar at density
        // 3.0 gives 72 + dip2px(48) = 72 + 144 = 216px.
        statusBarHeight = statusBarHeight + dip2px(activity.getApplicationContext(), 48);
        // The view must already have layout params, as an inflated child of a layout does;
        // otherwise getLayoutParams returns null.
        ViewGroup.LayoutParams layoutParams = titleBgView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        titleBgView.setLayoutParams(layoutParams);
        // A stored title bar bitmap takes priority over the server theme color.
        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(activity);
        if (bitmap != null) {
            titleBgView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        } else {
            int majorColor = ServerConfig.getThemeColor(activity);
            titleBgView.setBackgroundColor(majorColor);
        }
    }

    /**
     * Same sizing as initTitleBar, but the background is always the given color and no stored
     * bitmap is consulted.
     */
    public static void changeTitleBar(Activity activity, View titleBgView, int color) {
        TMStatusBarUtil.translucentStatusBar(activity, true);
        // 标题栏高度 = 状态栏高度 + 48dp
        int statusBarHeight = (int) getStatusBarHeight(activity);
        statusBarHeight = statusBarHeight + dip2px(activity.getApplicationContext(), 48);
        ViewGroup.LayoutParams layoutParams = titleBgView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        titleBgView.setLayoutParams(layoutParams);
        titleBgView.setBackgroundColor(color);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * @param context 上下文
     * @param dpValue dp值
     * @return px
     */
    public static int dip2px(Context context, float dpValue) {
        // density is the px-per-dp factor. Adding 0.5 before the int cast rounds to nearest for
        // positive values, e.g. 14dp at density 2.75 gives 38.5 + 0.5 = 39px. Negative dp values
        // are truncated toward zero instead.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 检查登录状态，如果没有登录就跳转登录页
     * @param context 上下文
     * @return 已登录的用户，未登录时为null
     */
    public static TMUser toLogin(Context context) {
        // A missing user and a member_id of 0 both count as logged out.
        TMUser user = TMSharedPUtil.getTMUser(context);
        if (user == null || user.getMember_id() == 0) {
            try{
                // The login screen is reached through an implicit intent whose action is the app's
                // package name plus .usercenter.login, so an activity must declare that action.
                Intent intent = new Intent(context.getPackageName() + ".usercenter.login");
                context.startActivity(intent);
            }catch (Exception e) {
                // Any failure to start it falls back to a short toast. null is returned either
                // way, so callers must stop when they get null.
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            }
            return null;
        } else {
            return user;
        }
    }

    /**
     * Indexes: 0 PersonalityTxtBinder, 1 PersonalityRightBinder, 2 PersonalityVideoBinder, 3
     * PersonalityImgTxtBinder, 4 PersonalityBigBinder.
     */
    public static void registerPersonality(@NonNull MultiTypeAdapter adapter) {
        adapter.register(PersonalityBean.class)
                .to(new PersonalityTxtBinder(), new PersonalityRightBinder(), new PersonalityVideoBinder(), new PersonalityImgTxtBinder(), new PersonalityBigBinder())
                .withLinker((index, personalityBean) -> {
                    // Type 5 maps to the video binder and 22 to the big binder. Any type other
                    // than 5, 32 or 22 maps to the text binder.
                    if (personalityBean.getType() == 5) {
                        return 2;
                    } else if (personalityBean.getType() == 32) {
                        if (TextUtils.isEmpty(personalityBean.getCover_url())) { //无缩略图
                            return 0;
                        } else {
                            // Exactly one comma-separated cover selects PersonalityRightBinder;
                            // any other count selects PersonalityImgTxtBinder, e.g. "a,b" returns
                            // 3.
                            String[] imgItems = personalityBean.getCover_url().split(",");
                            if (imgItems.length == 1) { //一张缩略图
                                return 1;
                            } else {
                                return 3;
                            }
                        }
                    } else if(personalityBean.getType() == 22) {
                        return 4;
                    } else {
                        return 0;
                    }
                });
    }

    /** 设置样式颜色 */
    public static void setTitleColor(TextView textView) {
        try {
            // The stored title text color string is parsed with Color.parseColor, which accepts
            // forms such as #RRGGBB. A null or unparseable value throws, is caught and printed,
            // and the text keeps its current color.
            String textColor = TMSharedPUtil.getTMTitleTextColor(textView.getContext().getApplicationContext());
            int color = Color.parseColor(textColor);
            textView.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setImageColor(ImageView imageView) {
        try {
            // Same stored title text color as setTitleColor, applied as an image color filter.
            String textColor = TMSharedPUtil.getTMTitleTextColor(imageView.getContext().getApplicationContext());
            int color = Color.parseColor(textColor);
            imageView.setColorFilter(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setImageThemeColor(ImageView imageView) {
        try {
            // Tints with the server theme color instead of the stored title color.
            int color = ServerConfig.getThemeColor(imageView.getContext());
            imageView.setColorFilter(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setCameraColor(ImageView imageView, AppConfig.Config config) {
        try {
            // The fixed default is used when config.cameraColor is empty. If cameraColor is set
            // but unparseable, parseColor throws before setColorFilter, so no tint is applied, not
            // even the default; a null config also ends in the catch.
            int color = Color.parseColor("#4481D1");
            if(!TextUtils.isEmpty(config.cameraColor)) {
                color = Color.parseColor(config.cameraColor);
            }
            imageView.setColorFilter(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBgDrawableColor(ViewGroup viewGroup) {
        try {
            String textColor = TMSharedPUtil.getTMTitleTextColor(viewGroup.getContext().getApplicationContext());
            int color = Color.parseColor(textColor);
            // Builds a new solid GradientDrawable on each call, filled with the title text color
            // and given 14dp rounded corners converted through dip2px.
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setColor(color);
            myGrad.setCornerRadius(dip2px(viewGroup.getContext(), 14));
            viewGroup.setBackground(myGrad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setViewBgDrawableColor(View view) {
        try {
            String textColor = TMSharedPUtil.getTMTitleTextColor(view.getContext().getApplicationContext());
            int color = Color.parseColor(textColor);
            // Same fill as setBgDrawableColor but with no corner radius, so the corners stay
            // square.
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setColor(color);
            view.setBackground(myGrad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 设置行间距 */
    public static void setTextSpance(TextView textView) {
        textView.setLineSpacing(0, ServerConfig.textViewLineSpance);
    }

}
