/*
 * Returns the current time as a decimal string. It tries the hosts in ntpServerHost in order and
 * falls back to the device clock when none answers. getTimeStamp walks the list and
 * getTimeFromNtpServer queries one host, with -1 meaning failure.
 */
package com.quavovik.tm_new_time.util;

import com.pelnelix.ventures.api.utils.ntp.SntpClient;

public class EncryptUtil {

    private static String TAG = "EncryptUtil";
    /** A setting: where the public NTP pool must not be asked (as in tests), point it at this machine. */
    public static String[] ntpServerHost = {"cn.ntp.org.cn", "edu.ntp.org.cn",
            "cn.pool.ntp.org", "time.apple.com", "ntp3.aliyun.com", "hk.ntp.org.cn",
            "tw.ntp.org.cn", "jp.ntp.org.cn", "kr.ntp.org.cn", "sgp.ntp.org.cn",
            "us.ntp.org.cn", "de.ntp.org.cn", "ina.ntp.org.cn"};

    /**
     * 获取时间戳
     */
    public static String getTimeStamp() {
        String tmTimeStamp = System.currentTimeMillis() + "";
        long realTimeStamp;
        // Hosts are queried one after another on the calling thread, each with 1000 passed as the
        // timeout. With the 13 listed hosts all failing, the call waits through 13 attempts.
        for (int i = 0; i < ntpServerHost.length; i++) {
            realTimeStamp = getTimeFromNtpServer(ntpServerHost[i]);

            if (realTimeStamp != -1) {
                tmTimeStamp = String.valueOf(realTimeStamp);
                break;
            } else {
                //如果尝试所有的服务池后获取不到，则设备时间为时间戳
                if (i == ntpServerHost.length - 1) {
                    long l = System.currentTimeMillis();
                    tmTimeStamp = String.valueOf(l);
                }
            }
        }
        return tmTimeStamp;
    }

    /**
     * 从某个NTP服务池中获取时间戳
     */
    private static long getTimeFromNtpServer(String ntp) {
        long currentTime = -1;
        SntpClient sntpClient = new SntpClient();

        // currentTime stays -1 unless requestTime reports success.
        if (sntpClient.requestTime(ntp, 1000)) {
            currentTime = sntpClient.getNtpTime();  //时间
        }
        return currentTime;
    }

}
