/*
 * Shows short or long toasts from a string resource or any object's text, all through one Toast
 * instance that init must create before any show call. Each show updates the text and duration of
 * that shared toast and shows it again, so a new message replaces the current one rather than
 * queuing. toastError picks which message to show from a server message, an exception message, or
 * a fallback resource.
 */
package org.quavetor.lib.utils

import android.content.Context
import android.support.annotation.StringRes
import android.text.TextUtils
import android.widget.Toast
import com.example.componentslib.R
import org.quavetor.lib.context.BaseApplication

object  ToastUtil {
    /**
     * Shared across all calls; stays null until init, and check throws on any show before then.
     */
    private var sToast: Toast? = null

    fun init(context: Context) {
        if (sToast == null) {
            sToast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
        }
    }

    fun showToast(@StringRes resId: Int) {
        show(resId, Toast.LENGTH_SHORT)
    }

    fun showToast(obj: Any?) {
        show(obj, Toast.LENGTH_SHORT)
    }

    fun showToastLong(@StringRes resId: Int) {
        show(resId, Toast.LENGTH_LONG)
    }

    fun showToastLong(obj: Any?) {
        show(obj, Toast.LENGTH_LONG)
    }


    /**
     * 仅debug 模式中才显示的Toast
     * @param obj
     */
    fun showDebugToast(obj: Any?) {

    }

    private fun show(@StringRes resId: Int, length: Int) {
        check()
        // Ids of zero or below show nothing.
        if (resId > 0) {
            sToast!!.setText(resId)
            sToast!!.setDuration(length)
            sToast!!.show()
        }
    }

    private fun show(obj: Any?, length: Int) {
        check()
        if (obj != null) {
            sToast!!.setText(obj.toString())
            sToast!!.setDuration(length)
            sToast!!.show()
        }
    }

    private fun check() {
        if (sToast == null) {
            throw IllegalStateException("you must call ToastUtil.init(context) first")
        }
    }


    @JvmOverloads
    fun toastError(responseMsg: String?, exceptMsg: String? = null) {
        // A non-empty server message wins; otherwise the exception message, otherwise the generic
        // failure string.
        if (!TextUtils.isEmpty(responseMsg)) {
            // 接口异常
            showToast(responseMsg)
        }else {
            if (!TextUtils.isEmpty(exceptMsg)) {
                // 系统运行异常
                showToast(exceptMsg)


            } else {
                // 系统运行异常
                val context: Context = BaseApplication.getInstance()
                showToast(context
                        .getString(R.string.action_fail))
            }
        }
    }
}
