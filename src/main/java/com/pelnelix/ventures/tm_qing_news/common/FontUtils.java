/*
 * Loads two typefaces from the app assets: the banner title font is rebuilt on every call, while
 * the indicator font is created once and cached in a static field.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    private static final String FONT_BANNER_OUT_TITLE = "bannerOutTitle.ttc";
    private static Typeface sTypeface;

    public static Typeface getBannerOutTitleFont(Context context){

        // If loading fails, the error is ignored and the last loaded typeface is returned, or null
        // before any load has worked.
        try {
            sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_BANNER_OUT_TITLE);
        } catch (Exception e) {
        }

        return sTypeface;
    }

    private static Typeface sIndicatorTypeFace = null;

    public static Typeface getIndicatorTypeFace(Context context){
        if(null != sIndicatorTypeFace){
            return sIndicatorTypeFace;
        }

        // A null context or a failed load returns null, and the next call tries again.
        if (context != null) {
            try {
                sIndicatorTypeFace = Typeface.createFromAsset(context.getAssets(), "TitleFont.ttc");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sIndicatorTypeFace;
    }
}
