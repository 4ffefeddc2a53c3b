/*
 * Writes debug and error lines to Logcat; a null message is logged as the text "null".
 */
package com.ixnevex.fc.android.elive.utils

import android.util.Log

/**
 * The live room's log lines.
 */
object LogUtils {
    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }
}
