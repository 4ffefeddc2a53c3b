/*
 * Stateless static helpers for the RTC code: screen geometry, string cleanup and parsing, device
 * and package descriptions, GL ES version lookup, flags from a testing preferences file,
 * truncating division, and building a DNS manager. The methods are independent except that
 * getDeviceModel and getSystemInfo go through sanitizeBrand and filterPrintable, and nothing is
 * cached between calls.
 */
package com.qiniu.droid.rtc.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.webrtc.StatsReport;

/**
 * Common utils
 */

public final class CommonUtils2 {

    /**
     * A square screen, where width equals height, counts as portrait and returns false.
     */
    public static boolean isLandscape(Context context) {
        Point screenSize = getScreenSize(context);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        return screenWidth > screenHeight;
    }

    /**
     * Display.getSize needs API 13, hence the target annotation; the display writes the size into
     * the new point, which is then returned.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getScreenSize(Context context) {
        Point screenSize = new Point();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        return screenSize;
    }

    /**
     * Examples: ("cam", "hd") gives "cam-hd"; a null or empty appendStr returns mainStr unchanged,
     * with no dash.
     */
    public static String joinNonEmpty(String mainStr, String appendStr) {
        if (!TextUtils.isEmpty(appendStr)) {
            return mainStr + "-" + appendStr;
        } else {
            return mainStr;
        }
    }

    /**
     * Each stats value becomes one entry keyed by its name; if two values share a name, the later
     * one overwrites the earlier.
     */
    public static Map<String, String> statsToMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>();
        StatsReport.Value[] values = report.values;
        for (StatsReport.Value value : values) {
            String name = value.name;
            reportMap.put(name, value.value);
        }
        return reportMap;
    }

    public static void assertTrue(boolean expression) {
        if (!expression) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * A null context yields false instead of throwing; otherwise the check is made for this
     * process's own pid and uid.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null when the input is not valid Base64, because the IllegalArgumentException is
     * swallowed; a null str throws NullPointerException, which is not caught. Bytes are converted
     * both ways with the platform default charset.
     */
    public static String base64Decode(String str) {
        String decodedStr = null;
        try {
            byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
            decodedStr = new String(bytes);
        } catch (IllegalArgumentException e) {

        }
        return decodedStr;
    }

    /**
     * Accepts an optional sign, one or more digits and an optional fraction with at least one
     * digit: "-12" and "+3.50" match, while ".5", "1." and "1e3" do not.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        return  str.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$");
    }

    /**
     * Keeps only characters 32 through 126, the printable ASCII range, so control and non-ASCII
     * characters are dropped; "a", a tab, then "b" becomes "ab". A null string throws.
     */
    public static String filterPrintable(String string) {
        StringBuilder filteredStringBuilder = new StringBuilder();
        int stringLength = string.length();
        for (int i = 0; i < stringLength; i++) {
            char charTemp = string.charAt(i);
            if (charTemp > 31 && charTemp < 127) {
                filteredStringBuilder.append(charTemp);
            }
        }
        return filteredStringBuilder.toString();
    }

    /**
     * Returns null when the name starts with one of the listed prefixes or already appears inside
     * the model, both compared in lower case, so getDeviceModel does not put such a name before
     * the model. Example: deviceInfo "Acme" with model "ACME X1" returns null.
     */
    private static String sanitizeBrand(String deviceInfo, String model) {
        String lowerCaseDeviceInfo = deviceInfo.toLowerCase(Locale.getDefault());
        if (lowerCaseDeviceInfo.startsWith("unknown")
                || lowerCaseDeviceInfo.startsWith("alps")
                || lowerCaseDeviceInfo.startsWith("android")
                || lowerCaseDeviceInfo.startsWith("sprd")
                || lowerCaseDeviceInfo.startsWith("spreadtrum")
                || lowerCaseDeviceInfo.startsWith("rockchip")
                || lowerCaseDeviceInfo.startsWith("wondermedia")
                || lowerCaseDeviceInfo.startsWith("mtk")
                || lowerCaseDeviceInfo.startsWith("mt65")
                || lowerCaseDeviceInfo.startsWith("nvidia")
                || lowerCaseDeviceInfo.startsWith("brcm")
                || lowerCaseDeviceInfo.startsWith("marvell")
                || model.toLowerCase(Locale.getDefault()).contains(lowerCaseDeviceInfo)) {

            return null;
        }
        return deviceInfo;
    }

    /**
     * Keeps the upper 16 bits of the packed version value; for example 0x00030001 becomes 3.
     */
    private static int getGlEsMajorVersion(int reqGlEsVersion) {
        return (reqGlEsVersion & 0xFFFF0000) >> 16;
    }

    public static int getGlEsVersion(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        if (info.reqGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED) {
            return getGlEsMajorVersion(info.reqGlEsVersion);
        } else {
            return 1; // Lets assume it is at least ES 1.0
        }
    }

    public static String getSystemInfo() {
        StringBuilder systemInfo = new StringBuilder();
        systemInfo.append("os version:" + Build.VERSION.RELEASE + ", Android SDK_INT:" + Build.VERSION.SDK_INT + ", SoC Hardware:" + Build.HARDWARE);
        return filterPrintable(systemInfo.toString().trim());
    }

    /**
     * Tries the manufacturer first and falls back to the brand when sanitizeBrand rejects it; if
     * both are rejected, only the model is used. Spaces become underscores after filtering, so
     * manufacturer "Acme" and model "Phone 5" give "Acme_Phone_5".
     */
    public static String getDeviceModel() {
        String model = Build.MODEL.trim();
        String sanitizedManufacturer = sanitizeBrand(Build.MANUFACTURER.trim(), model);
        if (TextUtils.isEmpty(sanitizedManufacturer)) {
            sanitizedManufacturer = sanitizeBrand(Build.BRAND.trim(), model);
        }
        return filterPrintable((sanitizedManufacturer == null ? "" : sanitizedManufacturer + " ") + model).replace(" ", "_");
    }

    /**
     * Returns an empty string if the package manager cannot find this context's own package.
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }

    /**
     * Same lookup as getPackageName, with the same empty-string result when the package is not
     * found.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * nextInt(999) yields 0 to 998, so the suffix has one to three digits and the total length
     * varies; with time 1000 and random 42 the id is "100042".
     */
    public static String generateUniqueId() {
        Random random = new Random();
        long time = System.currentTimeMillis();
        // digits of the random number are appended, not added
        return "" + time + random.nextInt(999);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Midnight is computed in the default time zone from the current clock; a timestamp exactly at
     * midnight returns true.
     */
    public static boolean isAfterTodayStart(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today_start = calendar.getTime();
        long today_start_milliseconds = today_start.getTime();

        return timestamp >= today_start_milliseconds;
    }

    public static long nextAbsRandomLong() {
        Random random = new Random();
        long r = random.nextLong();
        return Math.abs(r);
    }

    /**
     * Reads a flag from the testing preferences file that isRealTimeStatsEnabled also reads; false
     * when the file or key is absent.
     */
    public static boolean isTestingEnvEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.qiniu.rtn.testing", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("QNRTCTestingEnvEnabled", false);
    }

    public static boolean isRealTimeStatsEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.qiniu.rtn.testing", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("QNRTCRealTimeStatsEnabled", false);
    }

    /**
     * Going through Double.toString makes BigDecimal use each double's decimal text instead of its
     * exact binary value. The quotient is truncated toward zero at scale digits: 2/3 with scale 2
     * gives 0.66, and -2/3 gives -0.66. A zero divisor throws inside the try, so the stack trace
     * is printed and 0.0 is returned.
     */
    public static double divideSafe(double dividend, double divisor, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(dividend));
        BigDecimal b2 = new BigDecimal(Double.toString(divisor));
        double doubleResult = 0.0;
        try {
            BigDecimal divideResult = b1.divide(b2, scale, BigDecimal.ROUND_DOWN);
            doubleResult = divideResult.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doubleResult;
    }

    /**
     * Builds a manager over three resolvers in this order: a Resolver at a fixed address, a
     * DnspodFree resolver at another fixed address, then the system default resolver. If creating
     * the first Resolver throws IOException, its slot in the array stays null.
     */
    public static DnsManager createDnsManager(Context context) {
        //DNS 配置
        Resolver resolver = null;
        try {
            resolver = new Resolver(InetAddress.getByName("223.5.5.5"), 3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        DnspodFree dnsPod = new DnspodFree("119.29.29.29", 3);
        IResolver resolver2 = AndroidDnsServer.defaultResolver(context);
        return new com.qiniu.android.dns.DnsManager(NetworkInfo.normal, new IResolver[]{resolver, dnsPod, resolver2});

    }

}
