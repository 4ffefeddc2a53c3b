package me.bravanex.android.devkit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import me.bravanex.android.devkit.R;

/**
 * Lays the content under a transparent status bar and helps the views that have to stay clear
 * of it.
 */
public class StatusBarHelper {

    /**
     * Makes the status bar transparent and lets the content start at the top of the screen.
     */
    public static void translucent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar icons; false where the system cannot draw them.
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /**
     * Lays a strip of the given colour over the status bar, so that light icons stay readable.
     */
    public static void setShadeColor(Activity activity, int color) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View shade = decor.findViewById(R.id.dev_status_bar_view);
        if (shade == null) {
            shade = new View(activity);
            shade.setId(R.id.dev_status_bar_view);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            lp.gravity = Gravity.TOP;
            decor.addView(shade, lp);
        }
        shade.setBackgroundColor(color);
    }

    /**
     * Moves each view down by the status bar height, once per view.
     */
    public static void offsetViews(View... views) {
        for (View view : views) {
            if (view == null || Boolean.TRUE.equals(view.getTag(R.id.dev_status_bar_translucent_view))) {
                continue;
            }
            view.setTag(R.id.dev_status_bar_translucent_view, Boolean.TRUE);
            int height = getStatusBarHeight(view.getContext());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin += height;
                view.setLayoutParams(lp);
            } else {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
