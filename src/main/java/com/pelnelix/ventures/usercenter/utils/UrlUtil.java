/*
 * Rewrites links against TMServerConfig.BASE_URL. Relative paths get it as a prefix, and absolute
 * links on the two dev hosts keep their path but take BASE_URL in place of scheme and host. Other
 * absolute URLs, null and empty input come back unchanged.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.text.TextUtils;

import com.pelnelix.ventures.config.TMServerConfig;

public class UrlUtil {

    public static String formatUrl(String originUrl) {
        String url = originUrl;
        if (!TextUtils.isEmpty(url)) {
            // Any string starting with "http" passes, which already covers "https".
            if (url.startsWith("http") || url.startsWith("https")) {
                if (url.startsWith("http://dev.vendor-one.example") || url.startsWith("https://dev.vendor-one.example")
                || url.startsWith("http://dev.vendor-two.example") || url.startsWith("https://dev.vendor-two.example")) { //链接为开发者环境
                    String[] urlTemp = url.split("//", 2);
                    int pathIndex = urlTemp[1].indexOf("/");
                    String urlAddress = pathIndex < 0 ? "" : urlTemp[1].substring(pathIndex);
                    url = TMServerConfig.BASE_URL + urlAddress;
                }
            } else {
                url = TMServerConfig.BASE_URL + url;
            }
        }
        return url;
    }

}
