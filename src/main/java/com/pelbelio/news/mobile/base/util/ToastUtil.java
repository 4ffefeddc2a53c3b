/*
 * Shows toasts from plain text or string resource ids, using the devkit singleton's application
 * context, so callers need no Context of their own.
 */
package com.pelbelio.news.mobile.base.util;

import android.content.Context;
import android.widget.Toast;

import com.pelnelix.ventures.devkit.TmDevkit;

public class ToastUtil {

    public static void showToast(String txt){
        // Appending an empty string turns a null message into the text "null" rather than passing
        // null to the toast.
        Toast.makeText(ctx(), txt + "", Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String txt, int duration){
        Toast.makeText(ctx(), txt + "", duration).show();
    }

    public static void showToast(int id){
        String txt = ctx().getResources().getString(id) + "";
        showToast(txt);
    }

    public static void showToast(int id, int duration){
        String txt = ctx().getResources().getString(id) + "";
        showToast(txt, duration);
    }

    private static Context ctx(){
        return TmDevkit.getInstance().getApplicationContext();
    }
}
