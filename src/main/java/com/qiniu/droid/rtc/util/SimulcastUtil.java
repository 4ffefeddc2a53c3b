/*
 * Picks a simulcast bitrate from the frame area alone, so 720x1280 counts the same as 1280x720;
 * areas below 1280x720, such as 640x480, log a warning and return 0.
 */
package com.qiniu.droid.rtc.util;

import org.webrtc.Logging;

public class SimulcastUtil {

    private final static String TAG = "SimulcastUtil";

    public static int getSimulcastBitrate(int width, int height) {
        int bitrate;
        if (width * height >= 1920 * 1080) {
            bitrate = 1350000;
        } else if (width * height >= 1280 * 720) {
            bitrate = 900000;
        } else {
            Logging.w(TAG, "unexpected resolution for multistream " + width + "x" + height);
            bitrate = 0;
        }
        return bitrate;
    }

}
