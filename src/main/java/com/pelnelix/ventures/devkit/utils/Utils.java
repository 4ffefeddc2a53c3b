/*
 * Holds static UI helpers. toLogin returns the stored user, or opens the login screen and returns
 * null. initTitleBar makes the status bar translucent and sizes a title-bar view to cover it plus
 * 48dp, painting it with a saved bitmap or, failing that, the theme colour. dip2px and
 * getStatusBarHeight supply the pixel sizes for that layout.
 */
package com.pelnelix.ventures.devkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class Utils {

    /**
     * 未登录时跳转登录页
     */
    public static TMUser toLogin(Context content) {

        TMUser tmUser = TMSharedPUtil.getTMUser(content);
        // A stored user whose member id is 0 counts as logged out, the same as no stored user at
        // all.
        if (null == tmUser || tmUser.getMember_id() == 0) {

            try {
                // The login screen is found by an implicit action built from the package name,
                // e.g. package "a.b" gives "a.b.usercenter.login".
                Intent intent = new Intent(content.getPackageName() + ".usercenter.login");
                content.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(content,"请先登录",Toast.LENGTH_SHORT).show();
            }
            // Callers get null whenever login was needed, whether or not the login screen opened.
            tmUser = null;

        }

        return tmUser;

    }

    /**
     * 初始化标题栏
     * @param titleBarColorView 标题view
     */

    public static void initTitleBar(Activity activity, View titleBarColorView) {

        TMStatusBarUtil.translucentStatusBar(activity,true);
        // The status bar height is truncated to whole pixels before adding the title height.
        int height = (int) getStatusBarHeight(activity);
        // For example, a status bar of 72px at density 2.75 gives 72 + 132 = 204px.
        height = height + dip2px(activity.getApplicationContext(), 48);
        ViewGroup.LayoutParams params = titleBarColorView.getLayoutParams();
        params.height = height;
        titleBarColorView.setLayoutParams(params);

        Bitmap bitmapColor = TMSharedPUtil.getTMTitleBarColor(activity);
        // A saved bitmap takes priority over the theme colour.
        if (bitmapColor != null) {
            titleBarColorView.setBackground(new BitmapDrawable(activity.getResources(), bitmapColor));
        } else {
            try {
                // Color.parseColor throws on a string it can't parse; the empty catch then leaves
                // the view's background unchanged.
                int color = Color.parseColor(TMSharedPUtil.getTMThemeColor(activity));
                titleBarColorView.setBackgroundColor(color);
            } catch (Exception e) {

            }
        }
    }



    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     *
     * @param context 上下文
     * @param dpValue dip值
     * @return 对应的px值
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds instead of truncating: 48dp at density 2.75 is 132.0 + 0.5, which
        // gives 132, and 10dp at 1.5 is 15.5 → 15.
        return (int) (dpValue * scale + 0.5f);
    }


    public static float getStatusBarHeight(Context context) {
        float statusBarHeight = 0;
        try {
            //获取status_bar_height资源的ID
            Resources res = context.getResources();
            // getIdentifier returns 0 when the system has no such dimension, so the height stays
            // 0.
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = res.getDimension(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
