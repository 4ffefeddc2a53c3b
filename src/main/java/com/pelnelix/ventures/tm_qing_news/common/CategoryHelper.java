/*
 * Turns a PCategory.Category into the fully qualified name of the Fragment class that should show
 * it, then builds that fragment by reflection and fills its argument Bundle. getFragmentName picks
 * the class mainly from typeName, and falls back to the sub-category list, url and config.style
 * when the type is not recognised. newInstance does not call getFragmentName; it reads
 * category.fragmentName, so a caller must store that result in fragmentName first. Both methods
 * branch on typeName, and getFragmentName rewrites typeName to "news" whenever isOther is not 1,
 * so that rewrite also decides which Bundle newInstance builds.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

/**
 * Maps a category's type to the fragment class that shows it and builds that fragment.
 */
public class CategoryHelper {
    /**
     * TV_FRAGMENT and RADIO_FRAGMENT name the same class; newInstance tells them apart only by the
     * load_url it puts in the Bundle.
     */
    public static final String TV_FRAGMENT = "com.pelbelio.news.mobile.live_xm.AgentWebFragment";
    public static final String RADIO_FRAGMENT = "com.pelbelio.news.mobile.live_xm.AgentWebFragment";
    public static final String VIDEO_FRAGMENT = "com.pelbelio.news.mobile.live_xm.video.ui.VideoListFragment";
    public static final String NEWS_FRAGMENT = "com.pelnelix.ventures.tm_qing_news.ui.TMNewsPageFragment";
    public static final String LIVE_FRAGMENT = "com.pelbelio.news.mobile.live_xm.LiveListFragment";
    /**
     * These are class names held as strings and resolved only when Fragment.instantiate runs, so a
     * name that cannot be loaded fails inside newInstance's try block, and newInstance then
     * returns null.
     */
    public static final String NATIVE_TV2 = "com.ixnevex.tvlive2.ui.TvShowDetailsFragment";
    public static final String NATIVE_RADIO2 = "com.ixnevex.tvlive2.ui.RadioDetailsNewFragment";
    public static final String H5_FRAGMENT = "com.pelnelix.ventures.tm_qing_news.web.HomeH5Fragment";
    public static final String WATER_FULL_YJ = "com.pelbelio.news.mobile.live_xm.video.ui.WaterFallFragment";
    public static final String WATER_FULL_ZJ = "com.pelbelio.news.mobile.live_xm.video.ui.WaterFallRectangleFragment";
    public static final String DISCLOSE_NO_HEAD = "org.quavetor.app.ui.DiscloseNoTopFragment";//爆料
    public static final String NEW_RECOMMEND = "com.pelnelix.ventures.tm_qing_news.ui.TMNewsPersonalityFragment";//新推荐
    public static final String NEWS_RECOMMEND = "com.pelnelix.ventures.tm_qing_news.ui.TMNewsRecomentFragment";//新闻
    public static final String MATRIX_RECOMMEND = "com.ixnevex.matrixnum.ui.MatrixFragment";//矩阵推荐
    public static final String MATRIX_GOCVERMENT_RECOMMEND = "com.ixnevex.matrixnum.ui.GovermentPlateFragment";//矩阵政务号
    public static final String MATRIX_INDUSTRY_RECOMMEND = "com.ixnevex.matrixnum.ui.IndustryPlateFragment";//矩阵行业号
    public static final String MATRIX_FOLLOW = "com.ixnevex.matrixnum.ui.AttentionFragment";//矩阵关注
    public static final String SHORT_VIDEO_LIST = "com.ixnevex.matrixnum.ui.ShortVideoListFragment";//矩阵小视频列表
    public static final String MATRIX_MAP = "com.ixnevex.matrixnum.ui.AreaMapFragment";//矩阵地图
    public static final String MATRIX_MAP2 = "com.ixnevex.matrixnum.ui.LocationMapFragment";//矩阵地图2
    public static final String NEIMENG_RECOMMEND = "com.pelnelix.ventures.tm_qing_news.ui.LocationTrackFragment";//内蒙推荐
    public static final String NEWS_VIDEO_WRAP_FRAGMENT = "com.pelnelix.ventures.tm_qing_news.ui.VideoWrapFragment"; // videoWrap
    public static final String MATRIX_AREA_CHANNEL = "com.ixnevex.matrixnum.ui.MediaChannelManagerFragment";//地区栏目
    public static final String MATRIX_CLASS_CHANNEL = "com.ixnevex.matrixnum.ui.ClassChannelManagerFragment";//类型栏目
    public static final String TENMA_POLITICS = "com.example.pengpai.MainFragmentQingHai";//新政务
    public static final String TENMA_POLITICS_OLD = "com.example.pengpai.MainFragment";//政务
    public static final String TENMA_SUBMIT_ASK = "com.example.pengpai.SubmitAskPoliticsFragment";//提问
    public static final String POLITICAL_INFO = "com.pelnelix.ventures.tm_qing_news.ui.TMPoliticalInfoFragment";//政务 theme
    public static final String NEWS_SUB_MAIN_FRAGMENT = "com.pelnelix.ventures.tm_qing_news.ui.NewsSubMainFragment";//新闻主页二级列表




    /**
     * Values matched exactly and case-sensitively against category.typeName; TYPE_NEWS has no
     * branch of its own, so "news" always reaches the fallback logic.
     */
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_TV = "tv";
    public static final String TYPE_RECOOMEND = "recommend";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_RADIO2 = "originalRadio";
    public static final String TYPE_TV2 = "originalTv";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_BURST = "burst";
    public static final String TYPE_MATRIX_RECOMMENT = "matrixRecommend";//矩阵推荐
    public static final String TYPE_AREA_GOCVERMENT_PLATE = "govermentPlate";//矩阵政务号
    public static final String TYPE_AREA_INDUSTRY_PLATE = "industryPlate";//矩阵行业号
    public static final String TYPE_MATRIX_FOLLOW = "matrixFollow";//矩阵关注
    public static final String TYPE_SHORT_VIDEO = "matrixShortVideo";//矩阵小视频
    public static final String TYPE_MATRIX_MAP = "matrixMap";//矩阵地图
    public static final String TYPE_MATRIX_MAP2 = "matrixMap2";//矩阵地图2
    public static final String TYPE_NEIMENG_RECOMMEND = "regionalRecommend";//内蒙推荐
    public static final String TYPE_VIDEO_SHORT_VIDEO = "pointLive";
    public static final String TYPE_WATER_FULL_ZJ = "waterfall_zj";
    public static final String TYPE_WATER_FULL_YJ = "waterfall_yj";
    public static final String TYPE_MATRIX_AREA = "matrixAreaPlate"; // 地区栏目
    public static final String TYPE_MATRIX_CLASS = "matrixClassPlate"; // 类型栏目
    public static final String TYPE_TM_POLITICS = "newPolitics"; // 新政务
    public static final String TYPE_TM_POLITICS_OLD = "politics"; // 政务
    public static final String TYPE_TM_SUBMIT_ASK = "question"; // 提问

    /**
     * Returns the fragment class name for a category, working through typeName first, then through
     * the other fields. For example, isOther 1 with typeName "live" gives LIVE_FRAGMENT. With
     * isOther 0, typeName is forced to "news", and an empty url, no sub-list and no "theme" style
     * give NEWS_FRAGMENT.
     */
    public static String getFragmentName(PCategory.Category category) {
        // This writes to the caller's object, not a copy. Any category without isOther == 1 loses
        // its original typeName, so none of the specific branches here, or the typed branches in
        // newInstance, can match it.
        if (category.isOther != 1) {
            category.typeName = TYPE_NEWS;
        }
        String fragmentName;
        // Each constant is distinct, so at most one of these branches can match and their order
        // does not change the result.
        if (TYPE_LIVE.equals(category.typeName)) {
            fragmentName = LIVE_FRAGMENT;
        } else if (TYPE_RADIO.equals(category.typeName)) {
            fragmentName = RADIO_FRAGMENT;
        } else if (TYPE_TV.equals(category.typeName)) {
            fragmentName = TV_FRAGMENT;
        } else if (TYPE_RECOOMEND.equals(category.typeName)) {
            fragmentName = NEWS_RECOMMEND;
        } else if (TYPE_MATRIX_RECOMMENT.equals(category.typeName)) {
            fragmentName = MATRIX_RECOMMEND;
        } else if (TYPE_AREA_GOCVERMENT_PLATE.equals(category.typeName)) {
            fragmentName = MATRIX_GOCVERMENT_RECOMMEND;
        } else if (TYPE_AREA_INDUSTRY_PLATE.equals(category.typeName)) {
            fragmentName = MATRIX_INDUSTRY_RECOMMEND;
        } else if (TYPE_MATRIX_FOLLOW.equals(category.typeName)) {
            fragmentName = MATRIX_FOLLOW;
        } else if (TYPE_SHORT_VIDEO.equals(category.typeName)) {
            fragmentName = SHORT_VIDEO_LIST;
        } else if (TYPE_MATRIX_MAP.equals(category.typeName)) {
            fragmentName = MATRIX_MAP;
        } else if (TYPE_MATRIX_MAP2.equals(category.typeName)) {
            fragmentName = MATRIX_MAP2;
        } else if (TYPE_VIDEO.equals(category.typeName)) {
            fragmentName = VIDEO_FRAGMENT;
        } else if (TYPE_NEIMENG_RECOMMEND.equals(category.typeName)) {
            fragmentName = NEIMENG_RECOMMEND;
        } else if (TYPE_VIDEO_SHORT_VIDEO.equals(category.typeName)) {
            fragmentName = NEWS_VIDEO_WRAP_FRAGMENT;
        } else if (TYPE_TV2.equals(category.typeName)) {
            fragmentName = NATIVE_TV2;
        } else if (TYPE_RADIO2.equals(category.typeName)) {
            fragmentName = NATIVE_RADIO2;
        } else if (TYPE_WATER_FULL_YJ.equals(category.typeName)) {
            fragmentName = WATER_FULL_YJ;
        } else if (TYPE_WATER_FULL_ZJ.equals(category.typeName)) {
            fragmentName = WATER_FULL_ZJ;
        } else if (TYPE_MATRIX_AREA.equals(category.typeName)) { // 地区栏目
            fragmentName = MATRIX_AREA_CHANNEL;
        } else if (TYPE_MATRIX_CLASS.equals(category.typeName)) { // 类型栏目
            fragmentName = MATRIX_CLASS_CHANNEL;
        } else if (TYPE_TM_POLITICS.equals(category.typeName)) { // 新政务
            fragmentName = TENMA_POLITICS;
        } else if (TYPE_TM_POLITICS_OLD.equals(category.typeName)) { // 政务
            fragmentName = TENMA_POLITICS_OLD;
        } else if (TYPE_TM_SUBMIT_ASK.equals(category.typeName)) { // 提问
            fragmentName = TENMA_SUBMIT_ASK;
        } else if (TYPE_BURST.equals(category.typeName)) {
            fragmentName = DISCLOSE_NO_HEAD;
        } else {
            // With no config, style stays null; TextUtils.equals treats null as unequal to
            // "theme", so the theme branch is skipped.
            String style = null;
            if (category.config != null) {
                style = category.config.style;
            }
            // 父列表，并且有子列表
            if (category.showList == 1 && category.subCategoryList != null && !category.subCategoryList.isEmpty()) {
                fragmentName = NEWS_SUB_MAIN_FRAGMENT;
            } else if (!TextUtils.isEmpty(category.url)) {
                fragmentName = CategoryHelper.H5_FRAGMENT;
            } else if (TextUtils.equals("theme", style)) {
                fragmentName = POLITICAL_INFO;
            } else {
                fragmentName = NEWS_FRAGMENT;
            }
        }
        return fragmentName;
    }

    /**
     * Instantiates the class named by category.fragmentName and sets arguments chosen by typeName,
     * falling back to fragmentName and url. The type parameter is used only in the last, default
     * branch. Returns null if instantiation or a later step throws, because the outer catch only
     * logs the error.
     */
    public static Fragment newInstance(Context context, PCategory.Category category, String type) {
        Fragment fragment = null;
        try {
            // Depends on fragmentName having been set already, normally from getFragmentName.
            fragment = Fragment.instantiate(context, category.fragmentName);
            if (TYPE_LIVE.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                // Live, video, waterfall and pointLive types pass otherPlateId, while the default
                // branch passes plateId.
                bundle.putInt("plate_id", category.otherPlateId);
                fragment.setArguments(bundle);
            } else if (TYPE_RADIO.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                // Radio and TV share one web fragment class and differ only in the page appended
                // to ServerConfig.VERSION_URL.
                bundle.putString("load_url", ServerConfig.VERSION_URL + "/application/tvradio/h5/gbList.html");
                fragment.setArguments(bundle);
            } else if (TYPE_TV.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                bundle.putString("load_url", ServerConfig.VERSION_URL + "/application/tvradio/h5/tvList.html");
                fragment.setArguments(bundle);
            } else if (TYPE_VIDEO.equals(category.typeName) || TYPE_WATER_FULL_ZJ.equals(category.typeName) || TYPE_WATER_FULL_YJ.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", category.otherPlateId);
                fragment.setArguments(bundle);
            } else if (TYPE_AREA_GOCVERMENT_PLATE.equals(category.typeName) || TYPE_AREA_INDUSTRY_PLATE.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                // Passes the category's own type string, e.g. "govermentPlate" or "industryPlate",
                // as plate_type.
                bundle.putString("plate_type", category.typeName);
                fragment.setArguments(bundle);
            } else if (TYPE_VIDEO_SHORT_VIDEO.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", category.otherPlateId);
                fragment.setArguments(bundle);
            } else if (TYPE_MATRIX_AREA.equals(category.typeName) || TYPE_MATRIX_CLASS.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                // Without extendStyle, plate_type defaults to the government plate type string, so
                // the area and class types differ only through extendStyle.plateParameter.
                if (category.extendStyle != null) {
                    bundle.putString("plate_type", category.extendStyle.plateParameter);
                } else {
                    bundle.putString("plate_type", TYPE_AREA_GOCVERMENT_PLATE);
                }
                fragment.setArguments(bundle);
            } else if (!TextUtils.isEmpty(category.url) && !NEWS_SUB_MAIN_FRAGMENT.equals(category.fragmentName)) {
                Bundle bundle = new Bundle();
                bundle.putString("load_url", category.url);
                bundle.putBoolean("EXTERNAL", true);
                fragment.setArguments(bundle);
            } else if (NEWS_SUB_MAIN_FRAGMENT.equals(category.fragmentName)) {
                try {
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    // The sub-category list crosses the Bundle as a JSON string under
                    // "category_list". If serialisation throws, the inner catch swallows the error
                    // and the fragment is returned with no arguments.
                    String array = gson.toJson(category.subCategoryList);
                    String k = "category_list";
                    bundle.putString(k, array);
                    fragment.setArguments(bundle);
                } catch (Exception e) {

                }
            } else {
                // Default for the plain news and theme fragments: the category's plateId together
                // with the caller's type.
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", category.plateId);
                bundle.putString("type", type);
                fragment.setArguments(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the outer try failed before or during instantiation.
        return fragment;
    }

}
