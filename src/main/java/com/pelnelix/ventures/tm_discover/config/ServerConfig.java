/*
 * Holds static server constants and two values cached per process: the logged-in user's member id
 * and the theme color. Each is read from shared-preference storage through TMSharedPUtil on first
 * use and then kept in a static field.
 */
package com.pelnelix.ventures.tm_discover.config;

import android.content.Context;
import android.graphics.Color;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

/**
 * APP服务器常量
 */
public class ServerConfig {

    private static int themeColor;
    private static int userId;

    /**
     * 服务器地址
     */
    public static final String VERSION_URL = TMServerConfig.BASE_URL;

    /**
     * 天气服务地址：即本应用的服务器
     */
    public static String SERVICE_URL = VERSION_URL;

    /**
     * 加密密码(重要勿更改)
     */
    public static final String AES_PASSWORD = "AES_PASSWORD_16B";


    public static int getUserId(Context context){
        // Zero means "not loaded yet", so while no user is stored, or the stored id is 0, every
        // call repeats the lookup.
        if (userId == 0){
            TMUser tmUser = TMSharedPUtil.getTMUser(context);
            if (tmUser != null){
                userId = tmUser.getMember_id();
            }
        }
        return userId;
    }

    public static int getThemeColor(Context context) {
        // The parsed color is cached after the first call, so a theme change saved later is not
        // seen until the process restarts.
        if (themeColor == 0) {
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        }
        return themeColor;
    }
}
