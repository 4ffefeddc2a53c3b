/*
 * Reads single settings from a conf.properties asset stored under the given environment's envPath
 * folder. Each call opens, loads and closes the file on its own, so nothing is cached between
 * calls.
 */
package org.quavetor.lib.network.env

import org.quavetor.lib.context.BaseApplication
import java.io.IOException
import java.io.InputStream
import java.util.Properties

object PropertyHelper {
    fun getApiUrl(env: Environment): String {
        var url = ""
        var stream: InputStream? = null
        try {
            val fileName = env.envPath + "/conf.properties"
            stream = BaseApplication.instance.assets.open(fileName)
            val p = Properties()
            p.load(stream)
            url = p.getProperty("api.url")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing happens in finally, so the stream is released even when loading fails. An
            // error while closing is printed, not thrown.
            stream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return url
    }

    fun isRestfulApi(env: Environment): Boolean {
        var url = false
        var stream: InputStream? = null
        try {
            val fileName = env.envPath + "/conf.properties"
            stream = BaseApplication.instance.assets.open(fileName)
            val p = Properties()
            p.load(stream)
            // Only the exact text "true" enables the flag. "TRUE", any other value, a missing key
            // or an unreadable file all leave it false.
            p.getProperty("api.isRestful")
                    ?.let {
                        url = it == "true"
                    }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            stream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return url
    }
}
