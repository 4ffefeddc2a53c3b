/*
 * Holds app-wide settings of this module and reads the current user id, theme color and site code
 * from the shared store kept by TMSharedPUtil.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

public class ServerConfig {

    public static final String VERSION_URL = TMServerConfig.BASE_URL;
    public static final String AES_PASSWORD = "YOUR_AES_KEY_16B";
    public static boolean openFloatPlayer=false;
    public static boolean openFullScreenPlayer=false;

    /**
     * Gives 0 when no user is stored, so callers send 0 rather than fail.
     */
    public static int getUserId(Context context){
        int i = 0;
        TMUser user = TMSharedPUtil.getTMUser(context);
        if (user!=null){
            i = user.getMember_id();
        }
        return i;
    }

    /**
     * Caches the parsed theme color across calls, with 0 meaning not yet loaded, so a stored color
     * that parses to 0 is parsed again on every call. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    private static int themeColor;
    public static int getThemeColor(Context context) {
        if (themeColor == 0) {
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        }
        return themeColor;
    }

    /**
     * Any exception from the config lookup is printed and treated like an empty site code, which
     * is then replaced by the fixed default below.
     */
    public static String getChannelId(Context context){
        String siteCode = null;
        try{
            siteCode = TMSharedPUtil.getTMBaseConfig(context).getSiteCode();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(siteCode))siteCode = "00000000000000000000000000000000";
        return siteCode;
    }
}
