/*
 * Maps the plate response through Gson: data becomes a list of plates. Each plate carries a
 * template config, an extended style, a list of MatrixListInfo entries and a list of Information
 * items. Fields missing from the JSON keep Java defaults, which are null for objects and strings
 * and 0 for ints and doubles.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 栏目类型的数据
 */
public class Plates extends BaseResult {

    @SerializedName("data")
    public List<Plate> plateList;


    public static class Plate {

        @SerializedName("plate_id")
        public int plateId;
        @SerializedName("plate_name")
        public String plateName;
        @SerializedName("icon")
        public String icon;
        @SerializedName("head_icon")
        public String headIcon;
        @SerializedName("template_conf")
        public TemplateConf templateConf;
        @SerializedName("slide")
        public int slide;
        @SerializedName("banner_style")
        public int bannerStyle;
        @SerializedName("banner_proportion")
        public String bannerProportion;
        @SerializedName("is_show_header")
        public int isShowHeader;
        @SerializedName("back_color")
        public String backColor;
        @SerializedName("extend_style")
        public ExtendStyle extendStyle;
        /**
         * MatrixListInfo has no SerializedName annotations, so Gson matches keys such as matrix_id
         * directly to its snake_case field names.
         */
        @SerializedName("recommend_matrix_list")
        public List<MatrixListInfo> matrixListInfos;
        @SerializedName("information_list")
        public List<Information> serviceLists;

        // 手动添加一个属性，为了发现页使用，用于保存对应新闻列表 viewpager 的索引位置
        public transient int discoverPageIndex;
    }

    /**
     * limit is kept as a String, so any numeric use has to parse it first.
     */
    public static class TemplateConf {

        @SerializedName("style")
        public String style;
        @SerializedName("limit")
        public String limit;
    }

    /**
     * This is distinct from PCategory.ExtendStyle: here row is a String, and the class carries
     * many more display keys.
     */
    public static class ExtendStyle {

        @SerializedName("row")
        public String row;
        @SerializedName("widthHeight")
        public String widthHeight;
        @SerializedName("kuaixun_proportion")
        public String kuaixunProportion;
        @SerializedName("kuaixun_is_shadow")
        public int kuaixunIsShadow;
        @SerializedName("dynamic_rate")
        public String dynamicRate;
        @SerializedName("is_title_shown")
        public int isTitleShown;
        @SerializedName("col")
        public String col;
        /**
         * This is a double, so a fractional value such as 2.5 per screen survives parsing.
         */
        @SerializedName("num_in_screen")
        public double numInScreen;
        @SerializedName("is_more")
        public int isMore;
        @SerializedName("is_video_detail")
        public int isVideoDetail;
        @SerializedName("more_android_url")
        public String moreAndroidUrl;
        @SerializedName("more_android_param")
        public String moreAndroidParam;

    }

}
