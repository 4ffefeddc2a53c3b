/*
 * Reads app-level facts through the BaseApplication context: version name and code, network and
 * external-storage state, a per-name storage directory, a server-corrected clock and the theme
 * color. The lookups fall back to a default value when they fail. The corrected clock relies on
 * callers setting serverTime and mobileTime as a pair.
 */
package org.quavetor.lib.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.support.v4.content.ContextCompat

import com.example.componentslib.R
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

import java.io.File

import org.quavetor.lib.context.BaseApplication

object AppUtil {

    private val context: Context
        get() = BaseApplication.getInstance()

    /**
     * 获取当前版本信息
     *
     * @return 版本号
     */
    val versionName: String
        get() {
            // Returned only when the package lookup fails.
            val version = "0.0.0"
            val packageManager = context.packageManager
            try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                return packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return version
        }



    val isNetworkAvailable: Boolean
        get() {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivity.allNetworkInfo
            if (info != null) {
                // Returns true as soon as any reported network is CONNECTED; a null array or no
                // connected network gives false.
                for (anInfo in info) {
                    if (anInfo.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            }
            return false
        }


    /**
     * 获取版本code
     */
    fun getVersionCode(con: Context): Int {
        // This default of 1 is returned when the lookup throws any exception.
        var versionCode = 1
        val pm = con.packageManager
        try {
            val pi = pm.getPackageInfo(con.packageName, 0)
            versionCode = pi.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return versionCode
    }


    /**
     * 判断是否有SD卡
     */
    fun hasSdCard(): Boolean {
        val status = Environment.getExternalStorageState()
        return status == Environment.MEDIA_MOUNTED
    }





    fun getTargetPath(dirName: String): String {
        var sdDir: File
        var dirPath: String? = null
        // A mounted card selects the app-specific external directory named dirName; otherwise the
        // path is filesDir/dirName. Either way the directory is created if it is missing, and the
        // returned path ends with a separator, for example "<filesDir>/logs/".
        if (hasSdCard()) {
            val preferPath = context.getExternalFilesDir(dirName)!!.absolutePath
            sdDir = File(preferPath)
            if (!sdDir.exists()) {
                sdDir.mkdirs()
            }

            dirPath = sdDir.absolutePath + File.separator
        } else {
            val preferPath = context.filesDir.toString() + File.separator + dirName
            sdDir = File(preferPath)
            if (!sdDir.exists()) {
                sdDir.mkdirs()
            }

            dirPath = sdDir.absolutePath + File.separator
        }
        return dirPath
    }


    /**
     * currNetTime adds the offset serverTime minus mobileTime to the device clock. With serverTime
     * 10000 and mobileTime 9000, a device time of 20000 gives 21000. While serverTime is 0, the
     * device clock is used unchanged.
     */
    var serverTime: Long = 0  //服务器时间
    var mobileTime: Long = 0

    //按服务器时间校正后的当前时间
    val currNetTime: Long
        get() = if (serverTime > 0) System.currentTimeMillis() + (serverTime - mobileTime) else System.currentTimeMillis()


    fun getThemeColor() : Int {
        try {
            // Parses the stored theme color string; any failure, such as an unparsable value,
            // falls back to the colorPrimary resource.
            return Color.parseColor(TMSharedPUtil.getTMThemeColor(context))
        } catch (e: Exception) {
            return ContextCompat.getColor(context, R.color.colorPrimary)
        }
    }
}
