package org.quavetor.app.ui

import android.view.View
import org.quavetor.app.util.extend.checkLogin

/**
 * 需要用户认证的和特殊点击处理
 */
class DiscloseCreateClickHandler(private val fragment: DiscloseHomeFragment) {

    operator fun invoke(v: View) {
        // 需要判断登录
        fragment.activity.checkLogin {
            // Creating a disclosure starts only after the login check passes.
            CreateDiscloseAction(fragment).invoke()
        }
    }
}
