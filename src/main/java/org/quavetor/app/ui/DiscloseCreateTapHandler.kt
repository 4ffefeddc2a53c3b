package org.quavetor.app.ui

import android.view.View
import org.quavetor.app.util.extend.checkLogin

class DiscloseCreateTapHandler(private val fragment: DiscloseHomeFragment) {

    operator fun invoke(v: View) {
        // 需要判断登录
        fragment.activity.checkLogin {
            // This is the same login-gated flow as DiscloseCreateClickHandler.
            CreateDiscloseAction(fragment).invoke()
        }
    }
}
