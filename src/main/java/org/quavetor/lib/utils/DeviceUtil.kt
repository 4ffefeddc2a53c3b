/*
 * Reads device state from Android system services: memory sizes in whole megabytes, battery
 * percentage, a hashed hardware identifier, the current mobile or Wi‑Fi network class, and the GPS
 * switch. Each function keeps no state and queries the system again on every call. getUsedMemory
 * is built from getTotalMemory and getAvailMemory. getCurrentNetTypeName relies on
 * getCurrentNetType, which relies on getNetworkTypeSimple to map radio subtypes to a generation.
 * Failures in the identifier, memory-file and network paths are caught and printed, and those
 * functions return "" or 0 instead of throwing.
 */
package org.quavetor.lib.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import java.io.BufferedReader
import java.io.FileReader

import org.quavetor.lib.context.BaseApplication
import org.quavetor.lib.utils.extends_.toMd5

/**
 * 设备工具类
 */
object DeviceUtil {
    /**
     * 获取可用内存大小
     * @param context App Context
     */
    fun getAvailMemory(context: Context): Long {
        // 获取android当前可用内存大小
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // Bytes divided by 1048576 give whole megabytes, with the fraction dropped; for example,
        // 1,610,612,736 bytes gives 1536.
        return mi.availMem / (1024 * 1024)// 将获取的内存大小规格化
    }

    /**
     * 获取已用内存大小
     * @param context App Context
     */
    fun getUsedMemory(context: Context): Long {
        // Total and available are read in two separate system calls and each is truncated to MB,
        // so the difference can be one MB off the exact figure.
        val total = getTotalMemory(context)
        val used = total - getAvailMemory(context)
        return used
    }

    /**
     * 获取系统总内存大小，API level 16以下需要读系统文件
     * @param context App Context
     */
    @SuppressLint("NewApi")

    fun getTotalMemory(context: Context): Long {
        val totalMemorySize: Long
        // From API 16, MemoryInfo.totalMem is used directly; on older systems the first line of
        // /proc/meminfo is parsed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            totalMemorySize = mi.totalMem / (1024 * 1024)
        } else {
            var initial_memory: Long = 0
            try {
                val file = FileReader("/proc/meminfo")//系统内存信息文件
                val br = BufferedReader(file, 8192)
                // A first line such as "MemTotal:   3897156 kB" splits on whitespace into
                // ["MemTotal:", "3897156", "kB"] once trailing empty parts are cut off, so index 1
                // holds the size in kB.
                val array = br.readLine()!!.split(Regex("\\s+")).let { x ->
                    x.subList(
                        0,
                        x.indexOfLast { it.isNotEmpty() } + 1
                    )
                }.toTypedArray()
                // For 3897156 kB this gives 3,990,687,744 bytes, which becomes 3805 MB below.
                initial_memory = java.lang.Long.valueOf(array[1]) * 1024//获取系统总内存,单位是KB，乘以1024转换为Byte
                br.close()
            } catch (e: Exception) {
                // Any read or parse failure leaves initial_memory at 0, so the result is 0 MB.
                e.printStackTrace()
            }

            totalMemorySize = initial_memory / (1024 * 1024)

        }

        return totalMemorySize
    }

    /**
     * 获取当前电量
     * -1:值不合法0~100:电量
     */
    fun getAvailBattery(con: Context): Int {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing to later updates.
        val batteryStatus: Intent? =
            con.getApplicationContext()
                .registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        // 当前剩余电量
        val level: Int = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        // 电量的总刻度
        val scale: Int = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // 把它转成百分比
        if (level >= 0 && scale > 0) {
            // The level is scaled to a percentage and truncated; for example, level 37 on scale 50
            // gives 74. Missing extras default to -1, which fails the check above and yields -1.
            return ((level.toFloat() / scale.toFloat()) * 100).toInt()
        }
        return -1
    }


    /**
     * 设备真实deviceId
     */
    fun getTrueDeviceId(): String {
        try {
            val telephonyManager: TelephonyManager =
                BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // Without the phone-state permission this call throws a SecurityException, which the
            // catch below turns into an "" result.
            val deviceId1 = telephonyManager.getDeviceId()
            val deviceId2 = if (TextUtils.isEmpty(deviceId1)) "NoDeviceId" else deviceId1
            var serialNo = Build.SERIAL
            serialNo = if (TextUtils.isEmpty(serialNo)) "NoSerial" else serialNo
            val androidID = Settings.Secure.getString(
                BaseApplication.getInstance().contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val androidId2 = if (TextUtils.isEmpty(androidID)) "NoAndroidId" else androidID
            // IMEI, serial, Android ID, brand and model are joined with "#". Each empty part is
            // replaced by a fixed placeholder, so the same device yields the same string before it
            // goes through toMd5.
            val stringBuilder = StringBuilder()
            stringBuilder.append(deviceId2).append("#").append(serialNo).append("#")
                .append(androidId2).append("#")
            stringBuilder.append(if (TextUtils.isEmpty(Build.BRAND)) "NoBrand#" else Build.BRAND + "#")
            stringBuilder.append(if (TextUtils.isEmpty(Build.MODEL)) "NoModel#" else Build.MODEL)
            return stringBuilder.toString().toMd5()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""

    }

    /**
     * 获取移动数据连接的网络类型
     *
     * @param networkType 手机的具体网络类型
     */
    fun getNetworkTypeSimple(networkType: Int): String {
        // Any subtype not listed here, including NETWORK_TYPE_UNKNOWN (0) and newer radio types,
        // maps to "Unknown".
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS
                , TelephonyManager.NETWORK_TYPE_EDGE
                , TelephonyManager.NETWORK_TYPE_CDMA
                , TelephonyManager.NETWORK_TYPE_1xRTT
                , TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS
                , TelephonyManager.NETWORK_TYPE_EVDO_0
                , TelephonyManager.NETWORK_TYPE_EVDO_A
                , TelephonyManager.NETWORK_TYPE_HSDPA
                , TelephonyManager.NETWORK_TYPE_HSUPA
                , TelephonyManager.NETWORK_TYPE_HSPA
                , TelephonyManager.NETWORK_TYPE_EVDO_B
                , TelephonyManager.NETWORK_TYPE_EHRPD
                , TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
            TelephonyManager.NETWORK_TYPE_LTE
                -> "4G"
            else -> "Unknown"
        }
    }

    /**
     *
     * 1：WIFI，2：外网2G，3：外网3G，4：外网4G，5：外网其他，0：no net
     * @param context
     */
    fun getCurrentNetType(context: Context): Int {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetInfo = connectivityManager?.getActiveNetworkInfo() ?: return 0
            if (activeNetInfo.isConnected()) {
                // The type name is compared to "WIFI" ignoring case. Every other connected type,
                // Ethernet included, is classified by its subtype, and a subtype with no matching
                // generation becomes 5.
                if (activeNetInfo.getTypeName().equals("WIFI", true)) {
                    return 1
                } else {
                    return when (getNetworkTypeSimple(activeNetInfo.getSubtype())) {
                        "2G" -> 2
                        "3G" -> 3
                        "4G" -> 4
                        else -> 5
                    }
                }
            }
        } catch (e: Exception) {
            // Both thrown exceptions and a network that exists but is not connected end at 0.
            e.printStackTrace();
        }
        return 0
    }

    /**
     * 2G\3G\4G\WIFI
     * @param context
     */
    fun getCurrentNetTypeName(context: Context): String {
        // Each branch queries the network again, so the state can change between checks. No
        // network (0) and an unrecognised mobile subtype (5) return "Unknown".
        return if (getCurrentNetType(context) == 2) {
            "2G"
        } else if (getCurrentNetType(context) == 3) {
            "3G"
        } else if (getCurrentNetType(context) == 4) {
            "4G"
        } else if (getCurrentNetType(context) == 1) {
            "WIFI"
        } else {
            "Unknown"
        }
    }

    /**
     * 获取GPS开关状态
     * @param context
     */
    fun isGpsOpen(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        val gps =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // GPS counts as on if the provider reports enabled or if the legacy
        // LOCATION_PROVIDERS_ALLOWED setting contains "gps". A null setting makes the comparison
        // with true false.
        return gps || Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.LOCATION_PROVIDERS_ALLOWED
        )?.contains("gps") == true
    }

}
