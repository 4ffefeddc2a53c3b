/*
 * Logs with the receiver's simple class name as the tag. A null message is logged as the text
 * "null".
 */
package org.quavetor.lib.utils.extends_

import android.util.Log

/** 调试日志，标签为调用者的类名 */
fun Any.logd(message: Any?) {
    Log.d(javaClass.simpleName, message.toString())
}

/** 错误日志，标签为调用者的类名 */
fun Any.loge(message: Any?) {
    Log.e(javaClass.simpleName, message.toString())
}
