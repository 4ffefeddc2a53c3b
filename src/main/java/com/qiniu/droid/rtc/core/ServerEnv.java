/*
 * Returns the default RTC server URL, or a fixed testing address with a warning log when the
 * testing environment is enabled for the given context.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;

import com.qiniu.droid.rtc.util.CommonUtils2;

import org.webrtc.Logging;

public class ServerEnv {
    public static String getServerUrl(Context context) {
        String url = "https://rtc.sdk.example";
        if (CommonUtils2.isTestingEnvEnabled(context)) {
            Logging.w("evn", "using testing env.");
            url = "http://203.0.113.28:3002";
        }
        return url;
    }
}
