/*
 * Helpers used across the app: one resolves string resources through the application instance so
 * that any object can format text. The other runs an action only for a logged-in user and
 * otherwise prompts the user to log in.
 */
package org.quavetor.app.util.extend

import android.content.Context
import android.content.Intent
import android.support.annotation.StringRes
import org.quavetor.app.context.DiscloseApplication
import org.quavetor.app.context.UserManager
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.widget.CommDialog

fun Any.getString(@StringRes resId: Int, vararg arg: Any): String =
    DiscloseApplication.instance.getString(resId, *arg)

fun checkLogin(context: Context?, action: () -> Unit)
        : Boolean {
    // Returns true only when the action ran; when not logged in the action is dropped, with a
    // dialog if a context is given or a toast if it is null.
    return if (UserManager.isLogined()) {
        action()
        true
    } else {
        context?.apply {
            CommDialog.Builder(this)
                .setTitle("提示")
                .setMessage("未登录，请登录")
                .setCancelButton("取消", null)
                .setConfirmButton("确定", object : CommDialog.OnClickListener {
                    override fun onClick(dialog: CommDialog) {
                        val loginIntent = Intent(this@apply.packageName + ".usercenter.login")
                        this@apply.startActivity(loginIntent)
                    }
                })
                .show()
        } ?: ToastUtil.showToast("未登录，请先登录")
        false
    }
}
