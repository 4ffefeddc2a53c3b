/*
 * Static UI helpers: one parses a color string and falls back to white, one turns a relative image
 * path into an absolute URL against TMServerConfig.BASE_URL, and one converts dp to pixels.
 */
package com.quavovik.tm_own_find.utils;

import android.content.Context;
import android.graphics.Color;

import com.pelnelix.ventures.config.TMServerConfig;

public class CommonUtil {

    /**
     * 颜色转换，解析“#FFFFFF”格式的颜色字符串，防止错误<br>
     * 默认转为白色
     *
     * @param originColor
     * @return 解析后的颜色，解析失败时为白色
     */
    public static int transferColor(String originColor) {
        int color = Color.WHITE;
        try {
            // A string without '#' gets one added in front, so "FF0000" becomes "#FF0000". Null or
            // unparsable input throws inside the try, and the result stays white.
            if (originColor.contains("#"))
                color = Color.parseColor(originColor);
            else
                color = Color.parseColor("#" + originColor);
        } catch (Exception e) {
        }
        return color;
    }

    /**
     * 图片地址转换，给出的是相对路径就拼上
     *
     * @param originUrl
     * @return
     */
    public static String transferUrl(String originUrl) {
        // Any string that starts with "http", including "https", is returned unchanged. A null
        // argument throws here.
        if (!originUrl.startsWith("http"))
            return TMServerConfig.BASE_URL + originUrl;
        return originUrl;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
