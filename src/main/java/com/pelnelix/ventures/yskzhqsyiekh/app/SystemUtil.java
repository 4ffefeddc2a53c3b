/*
 * Static helpers that read device and runtime details from system services, Build and the clock.
 * Each one returns a placeholder instead of failing when a service or value is missing.
 */
package com.pelnelix.ventures.yskzhqsyiekh.app;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设备与运行环境信息（监控日志用）
 */
public class SystemUtil {

    /**
     * 当前进程名，取不到时为包名
     */
    public static String getAppProcessName(Context context) {
        // Matches this process's pid against the running processes; if there is no list or no
        // match, the package name is returned.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 运营商名称
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and an empty operator name both give "未知".
        String operator = tm == null ? "" : tm.getNetworkOperatorName();
        return TextUtils.isEmpty(operator) ? "未知" : operator;
    }

    /**
     * 网络类型：WIFI、MOBILE 或 NONE
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not connected, gives "NONE". Any connected type other
        // than Wi-Fi is reported as "MOBILE".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime() {
        // A new formatter on every call means no formatter is shared between threads. The time
        // uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
