/*
 * Holds process-wide static settings that other code reads and writes, plus two lookups through
 * TMSharedPUtil: the current member id and a theme color that is parsed once and then cached.
 */
package com.pelnelix.ventures.tm_qing_news.config;

import android.content.Context;
import android.graphics.Color;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

public class ServerConfig {
    public static final String AES_PASSWORD = "YOUR_AES_KEY_16B";
    public static final String VERSION_URL = TMServerConfig.BASE_URL;
    /**
     * Server of the usage report, the recommendations and the weather; the app's own server here.
     */
    public static String SERVICE_URL = VERSION_URL;
    public static String areaCode = "0";
    public static int showScanNum = 1;
    public static boolean slowPlayerVoice = false;
    public static boolean itemPlayerPlaying = false;
    public static float textViewLineSpance = 1;
    public static String topAlias = "";
    public static String themeAlias = "";

    /**
     * Returns the stored user's member id, or 0 when no user is stored.
     */
    public static int getUserId(Context context) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        return tmUser != null ? tmUser.getMember_id() : 0;
    }

    private static int themeColor;

    public static int getThemeColor(Context context) {

        // A cached value of 0 means "not cached yet", so a failed parse, or a color that parses to
        // 0, is retried on every call and 0 is returned.
        if (themeColor == 0) {
            try {
                themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return themeColor;
    }
}
