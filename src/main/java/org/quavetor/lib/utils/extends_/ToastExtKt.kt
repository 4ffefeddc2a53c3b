/*
 * Extension functions on Any hand each message, given as an Int or as text, straight to ToastUtil,
 * and the receiver is never used.
 */
package org.quavetor.lib.utils.extends_

import org.quavetor.lib.utils.ToastUtil


/**
 * toast消息,短时间
 */
fun Any.mToast(message: Int) {
    ToastUtil.showToast(message)
}

/**
 * toast消息,短时间
 */
fun Any.mToast(message: CharSequence?) {
    ToastUtil.showToast(message)
}

/**
 * toast消息,长时间
 */
fun Any.mToastLong(message: Int) {
    ToastUtil.showToastLong(message)
}

/**
 * toast消息,长时间
 */
fun Any.mToastLong(message: CharSequence?) {
    ToastUtil.showToastLong(message)
}

/**
 * 系统错误toast消息
 */
fun Any.mToastError(message: String?, exceptMsg: String? = null) {
    // exceptMsg is optional and passed on unchanged.
    ToastUtil.toastError(message, exceptMsg)
}
