/*
 * Tints a view's existing background with the tag colour. That colour is the server theme colour
 * by default, or the config's tagColor when it is set and parses.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;

import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

public class TagHelper {
    public static void setBackGround(View view){
        Context ctx = view.getContext();
        Drawable d= view.getBackground();
        AppConfig.Config config = AppConfiger.getInstance().getConfig(view.getContext());
        int color = ServerConfig.getThemeColor(ctx);
        if (config != null && !TextUtils.isEmpty(config.tagColor)) {
            try {
                // An unparseable tagColor is swallowed here, leaving the theme colour in place; a
                // view with no background is left untouched.
                color = Color.parseColor(config.tagColor);
            } catch (Exception e) {
            }
        }
        if(d != null){
            DrawableCompat.setTint(d, color);
        }
    }
}
