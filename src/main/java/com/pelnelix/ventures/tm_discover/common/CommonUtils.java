/*
 * Adds helpers for the discover module to those inherited from the news module's CommonUtils. They
 * cover the window width in pixels and date formatting and parsing with the China locale. They
 * also tint a TextView's text and left icon with the stored title text color.
 */
package com.pelnelix.ventures.tm_discover.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发现模块的工具：资讯模块 CommonUtils 的标题栏、尺寸和颜色工具，加上窗口宽度、日期格式化和左侧图标着色
 */
public class CommonUtils extends com.pelnelix.ventures.tm_qing_news.common.CommonUtils {

    /** 窗口宽度（像素） */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 文字和左侧图标为标题文字颜色；颜色无法解析时不变 */
    public static void setDrawableLeftColor(TextView textView) {
        try {
            // The color string comes from stored settings through the application context; an
            // unparsable value throws and is caught below.
            int color = Color.parseColor(TMSharedPUtil.getTMTitleTextColor(textView.getContext().getApplicationContext()));
            textView.setTextColor(color);
            // Index 0 of the compound drawables is the left one; a TextView without it only gets
            // the text color.
            Drawable left = textView.getCompoundDrawables()[0];
            if (left != null) {
                // mutate() keeps the tint from reaching other views that share the same drawable
                // state.
                left.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String dateFormat(long time, String pattern) {
        // Builds a new formatter on each call, so no formatter state is shared between callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** 按格式解析时间，返回毫秒；无法解析时为 0 */
    public static long parseData(String date, String pattern) {
        try {
            // Returns epoch milliseconds in the device time zone. Text that does not match the
            // pattern returns 0, so callers cannot tell it apart from the epoch.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
