/*
 * Static helpers for the live screens. A login gate opens a login screen when no stored user has a
 * member id. Title-bar setup sizes a bar to the status bar plus 48dp and paints it from a stored
 * bitmap or theme color. There are also dp and status-bar measurements, and link sharing that
 * falls back to a title-based description.
 */
package com.ixnevex.fc.android.elive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import java.util.HashMap;

public class Utils {

    public static TMUser toLogin(Context context) {
        // A user counts as logged in only when one is stored and its member id is non-zero;
        // otherwise callers get null and should stop.
        TMUser user = TMSharedPUtil.getTMUser(context);
        boolean isLogin = true;
        if (user != null && user.getMember_id() != 0) {
        } else {
            isLogin = false;
        }
        if (!isLogin) {
            //判断用户是否登录
            try {
                //跳转登陆页面
                Intent intent = new Intent(context.getPackageName() + ".usercenter.login");
                // The login screen is reached through an implicit action built from the package
                // name; if nothing handles it, startActivity throws and a short toast asks the
                // user to log in instead.
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        return user;
    }

    public static void initTitleBar(Activity activity, View title) {
        TMStatusBarUtil.translucentStatusBar(activity, true);

        // 获取状态栏高度
        int statusBarHeight = (int) getStatusBarHeight(activity);

        // 设置控件的高度
        statusBarHeight += dip2px(activity.getApplicationContext(), 48);
        // Example: a 48px status bar at density 2.0 gives 48 + 96 = 144px for the bar height.
        ViewGroup.LayoutParams params = title.getLayoutParams();// 根据获取当前控件的大小
        params.height = statusBarHeight;
        title.setLayoutParams(params);//重新为控件设置大小

        //设置背景
        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(activity);//取出考主色 位图
        if (bitmap != null) {
            //设置位图背景
            title.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        } else {
            try {
                //取出纯色
                int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(activity));
                title.setBackgroundColor(themeColor);
            } catch (Exception e) {

            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 33dp at density 1.5 is
        // 49.5, plus 0.5 gives 50.
        return (int) (dpValue * scale + 0.5f);

    }

    public static float getStatusBarHeight(Context context) {
        float statusBarHeight = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The result stays 0 when the platform dimen is not found or the lookup throws, so the
            // title bar then gets only the 48dp part.
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimension(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static void share(final Context context, String title, String desc, String thumb, String url) {
        //分享
        TMLinkShare share = new TMLinkShare();
        if (TextUtils.isEmpty(desc) || desc.equals("")) {
            // An empty or null description falls back to the title followed by a space.
            desc = title + " ";
        }
        share.setDescription(desc);

        share.setThumb(thumb);
        share.setTitle(title);
        share.setUrl(url);

        //开始分享
        TMShareUtil.getInstance(context).shareLink(share, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "====分享成功===");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

}
