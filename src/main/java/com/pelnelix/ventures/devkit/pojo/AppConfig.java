/*
 * Gson models the app configuration that the server sends: a numeric id plus a nested config
 * object. Each field takes the JSON key named in its SerializedName, which often differs from the
 * Java name. The header map has no annotation, so it is read from the key "header". Keys missing
 * from the JSON leave the Java defaults: null for strings and objects, false for booleans, 0 for
 * ints. The object holds storage credentials and bucket settings for three cloud vendors, display
 * switches, colours, logos and counts for the home and video pages. It has no behaviour of its
 * own.
 */
package com.pelnelix.ventures.devkit.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AppConfig {


    public static final String Y_J="yj";
    public static final String Z_J="zj";
    /**
     * Filled from "config_id"; it stays 0 when the key is absent.
     */
    @SerializedName("config_id")
    public int configId;
    /**
     * Gson reads "config_json" as a nested object that maps to Config below.
     */
    @SerializedName("config_json")
    public Config config;


    /**
     * Fields after userAgent keep the same pattern; picProportion, picType and the count fields
     * are parsed as they stand, with no checking.
     */
    public static class Config {

        // 文本显示域名
        @SerializedName("saas_domain")
        public String saasDomain;

        // 直播 SaaS 的 access key（elive 的 SaasApi）
        @SerializedName("access_key")
        public String accessKey;

        /**
         * Stays null when the server omits "ad_custom_txt".
         */
        @SerializedName("ad_custom_txt")
        public String adCustomTxt;

        // eCloud 上传文件使用的key

        @SerializedName("ecloud_secretAccessKey")
        public String ecloudSecretAccessKey;

        /**
         * The eCloud fields match their JSON keys exactly, including the capital letters inside
         * them.
         */
        @SerializedName("ecloud_accessKeyId")
        public String ecloudAccessKeyId;

        @SerializedName("ecloud_domain")
        public String ecloudDomain;

        @SerializedName("ecloud_endpoint")
        public String ecloudEndpoint;
        /**
         * The key is "ecloud_Bucket" with a capital B; JSON keys are case-sensitive, so
         * "ecloud_bucket" would leave this null.
         */
        @SerializedName("ecloud_Bucket")
        public String ecloudBucket;

        // HUAWEI YUN_OBS 上传需要的key 后台需要传过来

        @SerializedName("huawei_obs_access_key_id")
        public String huaweiObsAccessKeyId;

        /**
         * Same capital B in "huawei_obs_Bucket".
         */
        @SerializedName("huawei_obs_Bucket")
        public String huaweiObsBucket;

        @SerializedName("huawei_obs_secret_access_key")
        public String huaweiObsSecretAccessKey;

        /**
         * Holds the OBS server address taken from "huawei_obs_server".
         */
        @SerializedName("huawei_obs_server")
        public String huaweiObsServer;

        @SerializedName("classSwitch")
        public boolean classSwitch;
        @SerializedName("editorSwitch")
        public boolean editorSwitch;
        /**
         * Although the field is named area, it is read from the key "default_city".
         */
        @SerializedName("default_city")
        public String area;
        @SerializedName("reporterSwitch")
        public boolean reporterSwitch;
        @SerializedName("matrixLogo")
        public String matrixLogo;
        @SerializedName("matrixSwitch")
        public boolean matrixSwitch;
        @SerializedName("shareLogo")
        public String shareLogo;
        /**
         * Like the other switches, this defaults to false when the key is missing, so the feature
         * is off unless the server sends true.
         */
        @SerializedName("isShowClassTag")
        public boolean isShowClassTag;
        @SerializedName("siteLogo")
        public String siteLogo;
        @SerializedName("siteHomeLogo")
        public String siteHomeLogo;
        /**
         * Stored as the raw string the server sends; this class does not check it against any set
         * of values.
         */
        @SerializedName("cloudCompany")
        public String cloudCompany;
        @SerializedName("appSiteName")
        public String appSiteName;
        @SerializedName("detailShowLogo")
        public boolean detailShowLogo;
        /**
         * These generic bucket and endpoint keys are separate from the vendor-specific ecloud and
         * huawei ones above.
         */
        @SerializedName("bucket")
        public String bucket;
        @SerializedName("endpoint")
        public String endpoint;
        @SerializedName("isEnableCommentNum")
        public boolean isEnableCommentNum;
        @SerializedName("isEnableScanNum")
        public boolean isEnableScanNum;
        @SerializedName("isEnableLikeNum")
        public boolean isEnableLikeNum;
        /**
         * Stored exactly as received; no slash is added or removed.
         */
        @SerializedName("customDomain")
        public String customDomain;
        @SerializedName("isShowLogoAndName")
        public boolean isShowLogoAndName;
        //首页头条那个基本样式;
        @SerializedName("topStyle")
        public int topStyle;
        //头条别名
        @SerializedName("top_alias")
        public String topAlias;
        //专题别名
        @SerializedName("theme_alias")
        public String themeAlias;

        // 专题 组 图文专题 是否 显示 专题图
        @SerializedName("isShowThemePic")
        public boolean isShowThemePic;

        // 矩阵样式 中 是否 显示 组头部那个一块 logo和title那个
        @SerializedName("isShowMatrixClassTopicGroup")
        public boolean isShowMatrixClassTopicGroup;


        // true是显示
        @SerializedName("showCurTabLine")
        public boolean showCurTabLine;


        /**
         * Java name and JSON key differ here: projectionSwitch comes from "projection_switch".
         */
        @SerializedName("projection_switch")
        public boolean projectionSwitch;

        /**
         * Read from "is_show_program" as an int, not a boolean, despite the is-prefix; a true or
         * false value in the JSON would not parse into this field.
         */
        @SerializedName("is_show_program")
        public int showMenu;


        // 是否显示栏目模块
        @SerializedName("isEnableMedia")
        public boolean isEnableMedia;

        // 配置标签 颜色
        @SerializedName("tag_color")
        public String tagColor;

        //配置副标题 颜色
        @SerializedName("sub_color")
        public String helpColor;

        //相机背景色
        @SerializedName("camera_color")
        public String cameraColor;


        // webview 的 Header值
        public Map<String, Object> header;

        /**
         * Name and key match exactly, including the capital NO.
         */
        @SerializedName("isNORestrictThumbs")
        public boolean isNORestrictThumbs;

        // 可修改的 webview userAgent
        @SerializedName("webview_userAgent")
        public String userAgent;

        //直播版本
        @SerializedName("live_version")
        public String liveVersion;



        // 默认详情预览图 比例

        @SerializedName("pic_proportion")
        public String picProportion;

        // 图标类型

        @SerializedName("pic_type")
        public String picType;

        // 默认稿库显示版块数量

        @SerializedName("default_plate_count")
        public int defaultCount;

        //默认首页定制板块数量

        @SerializedName("fixed_plate_count")
        public int fixedCount;


        // 默认首页 下拉 列表获取前几个

        @SerializedName("default_show_plate_count")
        public int defaultIndex;

        // 视频页 是否显示学习模块

        @SerializedName("is_video_study")
        public boolean isVideoStudy;

        //版块高亮是否显示

        @SerializedName("plate_highlight")
        public boolean plateHighlight;
        //视频页面 中转站是否在评论上方显示

        @SerializedName("is_video_transferBtn")
        public boolean is_video_transferBtn;
        //视频页面 评论输入框 是否显示

        @SerializedName("is_video_commentInput")
        public boolean is_video_commentInput;
    }
}
