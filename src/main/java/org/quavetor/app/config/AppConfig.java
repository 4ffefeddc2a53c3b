/*
 * Holds two mutable static strings and builds request header maps that pair the token read through
 * TMSharedPUtil with a JSON content type; the two builders differ only in the map's value type and
 * in the debug log the String version writes.
 */
package org.quavetor.app.config;

import android.content.Context;
import android.util.Log;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import java.util.HashMap;

public class AppConfig {
    public static String FROM_COMPONENT = "bursta01";
    public static String EXTEND = "baoliao_change_score";


    public static HashMap<String, Object> getHeaders(Context context) {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("token", TMSharedPUtil.getTMToken(context));
                headers.put("Content-Type", "application/json");



        return headers;
    }

    /**
     * A fresh map is built on each call, so callers may add headers without affecting other
     * requests.
     */
    public static HashMap<String, String> getHeadersStr(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", TMSharedPUtil.getTMToken(context));
        Log.d("info", "====TMSharedPUtil.getTMToken(context)==" + TMSharedPUtil.getTMToken(context));
        headers.put("Content-Type", "application/json");

        return headers;
    }
}
