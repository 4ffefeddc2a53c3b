/*
 * Groups app-wide constants in nested holders: the preference file name and its keys, bundle
 * argument keys, a request header name, activity request codes, a packaged page folder and a
 * config file name. Other code uses these strings as lookup keys, so changing a value makes
 * anything already saved or passed under the old string unreachable.
 */
package com.pelnelix.ventures.config;

public class TMConstant {

    /**
     * The holder is a non-static inner class, but its fields are compile-time constants, so they
     * are read as TMConstant.SharedPreferences.NAME without any instance.
     */
    public class SharedPreferences {
        /**
         * Names the preference file, and every key below is looked up inside that file.
         */
        public static final String SPF_NAME = "tm_sp";
        public static final String SPF_BASE_CONFIG_KEY = "tm_base_config";
        public static final String SPF_TOKEN_KEY = "tm_token";
        public static final String SPF_USER_KEY = "tm_user";
        public static final String SPF_THEME_COLOR_KEY = "tm_theme_color";
        public static final String SPF_FONT_SIZE_KEY = "tm_font_size";
        public static final String SPF_ONLY_WIFI_LOAD_KEY = "tm_only_wifi_load";
        public static final String SPF_PUSH_KEY = "tm_push";
        public static final String SPF_NIGHT_KEY = "tm_night";

        /**
         * 字体缩放比例
         * */

        public static final String SPF_FONT_SCALE = "tm_font_scale";


        //状态栏文字颜色
        public static final String SPF_STATUS_BAR_TEXT_COLOR_KEY = "tm_status_bar_text_color";
        public static final String SPF_TITLE_BAR_RGB_COLOR_KEY = "tm_title_bar_rgb_color";
        public static final String SPF_NIGHT_THEME_COLOR_KEY = "tm_night_theme_color";
        public static final String SPF_TITLE_BAR_BITMAP_KEY = "tm_title_bar_bitmap";

        public static final String SPF_TITLE_TEXT_COLOR_KEY = "tm_title_text_color";
        public static final String SPF_TITLE_BAR_COLOR_KEY = "tm_title_bar_color";


        /**
         *
         * 应用名称
         * */
        public static final String SPF_STATUS_APP_NAME = "tm_app_name";
        //视频列表自动播放
        public static final String LIST_VIDEO_AUTO_PLAYCOM = "list_video_auto_play";

    }

    public static final class BundleParams {
        public static final String LOAD_URL = "load_url";
        public static final String CONFIG_XML = "config_xml";
        public static final String MULTI_WINDOW_ARGUMENTS = "multi_window_arguments";
    }

    public class ServerHeader {
        public static final String SH_TOKEN = "token";
    }

    /**
     * The three request codes are distinct values, so a result callback can tell a permission
     * request, an image pick and a video pick apart.
     */
    public static final int REQ_CODE_GET_PERMISSION = 0x4B7;
    public static final int REQ_CODE_SELECT_IMAGE = 0x11;
    public static final int REQ_CODE_SELECT_VIDEO = 0x12;

    /**
     * Points into the packaged assets folder, and page file names are appended directly after the
     * trailing slash.
     */
    public static final String TM_HTML_FOLDER = "file:///android_asset/pages/";
    public static final class Config {
        public static final String CONFIG_FILE_NAME = "config.json";
    }
    /**
     * These two are mutable statics rather than constants, so any code can change them at run
     * time.
     */
    public static int logo = 0;
    public static boolean DEBUG = true;

}
