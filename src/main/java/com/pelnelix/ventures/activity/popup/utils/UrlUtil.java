/*
 * Extracts a single query parameter value from a URL string by splitting on "?" and "&".
 */
package com.pelnelix.ventures.activity.popup.utils;

public class UrlUtil {

    /**
     * 取链接参数的值，如 "a.html?x=2&isNewJS=1" 中 "isNewJS" 的值为 "1"；没有时为 ""。
     * 按包含 name 的第一对匹配
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        // When there is no "?", indexOf gives -1, so substring(0) treats the whole URL as the
        // query.
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }
}
