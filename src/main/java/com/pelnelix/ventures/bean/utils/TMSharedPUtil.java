/*
 * Wraps TMSharedP so user, token, display and push settings are read and written in the tm_sp
 * preferences file, each under a fixed key. The user and base config are stored as Gson JSON
 * strings, and the title-bar bitmap as a TMBase64 string. Saving or clearing the user also writes
 * tm_token and calls TMLoginManager login or logout, so the token and login state move together
 * with the user record.
 */
package com.pelnelix.ventures.bean.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.tools.TMBase64;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.TMSharedP;

public class TMSharedPUtil {


    /**
     * 获取用户信息
     */
    public static TMUser getTMUser(Context ctx){
        String strUser = TMSharedP.getString(ctx,"tm_sp","tm_user");
        TMUser user;
        // An empty stored string yields a fresh TMUser rather than null, so a logged-out state
        // reads as a blank user; malformed JSON would make Gson throw.
        if (TextUtils.isEmpty(strUser)){
            user = new TMUser();
        }else {
            Gson gson = new Gson();
            user = gson.fromJson(strUser,TMUser.class);
        }
        return user;
    }



    /**
     * 清除用户信息
     */
    public static void clearTMUser(Context ctx){
        // Both strings are emptied before logout is signalled, so after this getTMUser builds a
        // blank TMUser and getTMToken returns the empty token.
        TMSharedP.putString(ctx,"tm_sp","tm_user","");
        TMSharedP.putString(ctx,"tm_sp","tm_token","");
        TMLoginManager.logout();
    }

    /**
     * 保存用户信息
     * @param user            实体内容
     */
    public static void saveTMUser(Context ctx,TMUser user){
        Gson gson = new Gson();
        String userSave = gson.toJson(user);
        TMSharedP.putString(ctx,"tm_sp","tm_user",userSave);
        // The token is also kept in tm_token so getTMToken need not parse the user JSON. A later
        // saveTMToken changes only this copy, not the token inside tm_user.
        TMSharedP.putString(ctx,"tm_sp","tm_token",user.getToken());
        TMLoginManager.login();
    }

    /**
     * 获取Token
     */
    public static String getTMToken(Context ctx){
        String token = TMSharedP.getString(ctx,"tm_sp","tm_token");
        return token;
    }

    /**
     * 保存Token
     */
    public static void saveTMToken(Context ctx,String token){
        TMSharedP.putString(ctx,"tm_sp","tm_token",token);
    }

    /**
     * 保存字号
     */
    public static void saveTMFontSize(Context ctx,int fontSign){
        TMSharedP.putInt(ctx,"tm_sp","tm_font_size",fontSign);
    }

    /**
     *  获取字号，未设置时为16
     */
    public static int getTMFontSize(Context ctx){
        int fontSign = TMSharedP.getInt(ctx,"tm_sp","tm_font_size");
        // A stored 0 or any negative value falls back to 16; a stored 18 is returned as 18.
        if (fontSign <= 0){
            fontSign = 16;
        }
        return fontSign;
    }

    /**
     * 保存 推送设置
     */
    public static void saveTMPush(Context ctx,boolean isPush){
        // The preference is written before the null check, so a null ctx only skips the
        // push-service calls below.
        TMSharedP.putBoolean(ctx,"tm_sp","tm_push",isPush);
        if ( ctx == null)return;
        Context mCtx = ctx.getApplicationContext();
        try {
            if (mCtx != null){
                // true resumes both JPush and the UPS channel, and false stops both. An exception
                // from these calls is swallowed after the preference has already been written.
                if ( isPush){
                    JPushInterface.resumePush( ctx.getApplicationContext());  //启动JPush接收推送
                    JPushUPSManager.turnOnPush( ctx.getApplicationContext() ,null);//启动UPS接收推送
                }else {
                    JPushInterface.stopPush( ctx.getApplicationContext());  //关闭JPush
                    JPushUPSManager.turnOffPush( ctx.getApplicationContext(), null);//关闭UPS
                }
            }
        }catch (Exception e){

        }

    }

    /**
     * 获取 推送设置
     */
    public static boolean getTMPush(Context ctx){
        boolean isPush = TMSharedP.getBoolean(ctx,"tm_sp","tm_push");
        return isPush;
    }


    /**
     * 保存 夜间模式设置
     */
    public static void saveTMNight(Context ctx,boolean isNight){
        // Stored under tm_night and read back by getTMNight from the same key.
        TMSharedP.putBoolean(ctx,"tm_sp","tm_night",isNight);
    }

    /**
     * 获取 夜间模式设置
     */
    public static boolean getTMNight(Context ctx){
        boolean isPush = TMSharedP.getBoolean(ctx,"tm_sp","tm_night");
        return isPush;
    }


    /**
     * 保存主题色
     * @param themeColor  颜色
     */
    public static void saveTMThemeColor(Context ctx,String  themeColor){
        TMSharedP.putString(ctx,"tm_sp","tm_theme_color",themeColor);
    }

    /**
     * 获取主题色
     */
    public static String getTMThemeColor(Context ctx){
        String themeColor = TMSharedP.getString(ctx,"tm_sp","tm_theme_color");
        return themeColor;
    }

    /**
     * 保存夜间模式主题色
     * @param themeColor  颜色
     */
    public static void saveTMNightThemeColor(Context ctx,String  themeColor){
        TMSharedP.putString(ctx,"tm_sp","tm_night_theme_color",themeColor);
    }

    /**
     * 获取夜间模式主题色
     */
    public static String getTMNightThemeColor(Context ctx){
        String themeColor = TMSharedP.getString(ctx,"tm_sp","tm_night_theme_color");
        return themeColor;
    }


    /**
     * 保存baseConfig
     * @param baseConfigStr  数据
     */
    public static void saveTMBaseConfig(Context ctx,String  baseConfigStr){
        TMSharedP.putString(ctx,"tm_sp","tm_base_config",baseConfigStr);
    }


    /**
     * 获取 baseConfig，未保存时返回null
     */
    public static TMBaseConfig getTMBaseConfig(Context ctx){
        TMBaseConfig baseConfig;
        String baseConfigStr = TMSharedP.getString(ctx,"tm_sp","tm_base_config");
        // Returns null, not an empty config, when nothing is stored, so callers must check for
        // null; getTMBaseConfigString gives the raw JSON instead.
        if (!TextUtils.isEmpty(baseConfigStr)){
            Gson gson = new Gson();
            baseConfig = gson.fromJson(baseConfigStr,TMBaseConfig.class);
        }else {
            baseConfig = null;
        }
        return baseConfig;
    }

    /**
     * 获取 baseConfigStr
     */
    public static String getTMBaseConfigString(Context ctx){
        String baseConfigStr = TMSharedP.getString(ctx,"tm_sp","tm_base_config");
        return baseConfigStr;
    }


    /**
     * 保存 仅WiFi加载
     */
    public static void saveTMOnlyWiFiLoad(Context ctx,boolean isOnlyWiFiLoad){
        TMSharedP.putBoolean(ctx,"tm_sp","tm_only_wifi_load",isOnlyWiFiLoad);
    }

    /**
     * 获取 仅WiFi加载
     */
    public static boolean getTMOnlyWiFiLoad(Context ctx){
        boolean isOnlyWiFiLoad = TMSharedP.getBoolean(ctx,"tm_sp","tm_only_wifi_load");
        return isOnlyWiFiLoad;
    }


    /**
     * 保存列表播放视频是否自动播放
     * @param AutoPlay  是否自动播放
     */
    public static void saveTMListVideoAutoPlay(Context ctx,boolean AutoPlay){
        // This key has no tm_ prefix, unlike the other keys, and getTMListVideoAutoPlay reads the
        // same unprefixed name.
        TMSharedP.putBoolean(ctx,"tm_sp","list_video_auto_play",AutoPlay);
    }

    /**
     * 获取列表播放视频是否自动播放
     */
    public static boolean getTMListVideoAutoPlay(Context ctx){
        boolean AutoPlay = TMSharedP.getBoolean(ctx,"tm_sp","list_video_auto_play");
        return AutoPlay;
    }


    /**
     * 保存标题栏颜色
     * @param titleBarColor  图片类型
     */
    public static void saveTMTitleBarColor(Context ctx, Bitmap titleBarColor){
        // The bitmap is turned into a string with TMBase64 so it fits a string preference;
        // getTMTitleBarColor reverses this with the matching TMBase64 call.
        TMSharedP.putString(ctx,"tm_sp","tm_title_bar_color", TMBase64.convertBitmapToString(titleBarColor));
    }


    /**
     * 获取标题栏颜色
     */
    public static Bitmap getTMTitleBarColor(Context ctx){
        String themeColor = TMSharedP.getString(ctx,"tm_sp","tm_title_bar_color");
        // Decodes whatever string is stored under tm_title_bar_color, including an empty one if
        // nothing was saved.
        return TMBase64.convertStringToBitmap(themeColor);
    }

    /**
     * 保存标题栏RGB颜色
     */
    public static void saveTMTitleBarRgbColor(Context ctx, String  titleBarRgbColor){
        // Kept separately from the bitmap above, as a plain string under its own key.
        TMSharedP.putString(ctx,"tm_sp","tm_title_bar_rgb_color", titleBarRgbColor);
    }


    /**
     * 获取标题栏RGB颜色
     */
    public static String getTMTitleBarRgbColor(Context ctx){
        return TMSharedP.getString(ctx,"tm_sp","tm_title_bar_rgb_color");
    }

    /**
     * 保存标题栏 文字颜色
     * @param titleTextColor  标题栏 文字颜色
     */
    public static void saveTMTitleTextColor(Context ctx,String  titleTextColor){
        TMSharedP.putString(ctx,"tm_sp","tm_title_text_color",titleTextColor);
    }

    /**
     * 获取标题栏 文字颜色
     */
    public static String getTMTitleTextColor(Context ctx){
        String titleTextColor = TMSharedP.getString(ctx,"tm_sp","tm_title_text_color");
        return titleTextColor;
    }

    /**
     * 保存状态栏 文字颜色
     * @param statusBarTextColor  状态栏 文字颜色
     */
    public static void saveTMStatusBarTextColor(Context ctx, String  statusBarTextColor){
        TMSharedP.putString(ctx,"tm_sp","tm_status_bar_text_color", statusBarTextColor);
    }


    /**
     * 获取状态栏 文字颜色
     */
    public static String getTMStatusBarTextColor(Context ctx){
        return TMSharedP.getString(ctx,"tm_sp","tm_status_bar_text_color");
    }


    /**
     * 保存APP名称
     * @param appName  APP名称
     */
    public static void saveTMAppName(Context ctx, String  appName){
        TMSharedP.putString(ctx,"tm_sp","tm_app_name", appName);
    }


    /**
     * 获取APP名称
     */
    public static String getTMAppName(Context ctx){
        return TMSharedP.getString(ctx,"tm_sp","tm_app_name");
    }


    /**
     * 保存全局 当前字体缩放比例
     * @param fontScale  全局 当前字体缩放比例
     */
    public static void saveTMFontScale(Context ctx, float  fontScale){
        TMSharedP.putFloat(ctx,"tm_sp","tm_font_scale", fontScale);
    }


    /**
     * 获取全局 当前字体缩放比例，未设置时为0
     */
    public static float getTMFontScale(Context ctx){
        // 0.0f is passed as the fallback, so an unset scale reads as 0 and callers have to treat 0
        // as "not set" rather than as a real scale.
        return TMSharedP.getFloat(ctx,"tm_sp","tm_font_scale",0.0f);
    }





}
