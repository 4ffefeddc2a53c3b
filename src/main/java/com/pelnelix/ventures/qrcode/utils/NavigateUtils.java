/*
 * Opens screens from other modules by looking their classes up by name at run time, which needs no
 * compile-time reference to them. Video details go through a static launcher method found by
 * reflection. Photo details start an activity with the id and type as extras. A caught failure is
 * logged and shown to the user as a short toast.
 */
package com.pelnelix.ventures.qrcode.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.lang.reflect.Method;

public class NavigateUtils {

    public static void navigate2Video(Context context,int ID){
        try{
            Class videoDetailUtils = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method startLogin = videoDetailUtils.getMethod("startVideoActivity", Context.class,int.class);
            startLogin.invoke(startLogin, context,ID);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, "视频跳转失败", Toast.LENGTH_SHORT).show();
        }
    }
    public static void navigate2Pic(Context context, int informationId, int type){
        try {
            Class photosDetailActivity = Class.forName("com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity");
            Intent intent = new Intent(context, photosDetailActivity);
            // The extra keys are the names the target activity must read the id and type under.
            intent.putExtra("information_id", informationId);
            intent.putExtra("information_type", type);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "图片跳转失败", Toast.LENGTH_SHORT).show();
        }
    }
}
