/*
 * Chooses how content is shown from the int under key "Typeface" in the "Typeface" preference
 * file. A stored 2 wraps HTML in a page that uses the bundled Songti font, or selects the font
 * version of the cancellation page. Any other value, including the default 0 when the key is
 * absent, leaves the content or the plain page as it is.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HtmlUtil {

    public static String getResultHtml(Context mContext, String tmContentHtml) {
        SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences("Typeface", Context.MODE_PRIVATE);
        int id = 0;
        if (preferences != null) {
            id = preferences.getInt("Typeface", 0);
        }

        String targetContent = tmContentHtml;
        if (id == 2) {
            // The bare word tmContentHtml in the body is the placeholder swapped out below; the
            // caller's content is inserted once and never scanned again.
            String html = "<html><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/><head><style type=\"text/css\">@font-face {\n" +
                    "    font-family: MyFont;\n" +
                    "    src: url(\"file:///android_asset/Songti.ttc\")}* {\n" +
                    "    font-family: MyFont !important;\n" +
                    "    font-size: medium;\n" +
                    "    text-align: justify;}</style></head><body>tmContentHtml</body></html>";
            // A null tmContentHtml makes String.replace throw here, but only on the font path; on
            // the other path null is returned unchanged.
            targetContent = html.replace("tmContentHtml", tmContentHtml);
        }

        return targetContent;
    }

    /**
     * 注销协议 cancellation.html
     */
    public static String getCancellation(Context mContext){
        SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences("Typeface", Context.MODE_PRIVATE);
        int id = 0;
        if (preferences != null) {
            id = preferences.getInt("Typeface", 0);
        }
        String result = "file:///android_asset/cancellation.html";
        // Value 2 must match the check in getResultHtml so that both pages use the same font
        // setting.
        if (id == 2) {
            result = "file:///android_asset/cancellation_font.html";
        }
        return result;
    }

}
