/*
 * A coroutine click handler that runs CreateDiscloseAction for its fragment inside the checkLogin
 * block on the fragment's activity, so creating a disclosure depends on the login check.
 */
package org.quavetor.app.ui

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.util.extend.checkLogin

/**
 * 需要用户认证的和特殊点击处理
 */
class DiscloseCreateClickHandler(private val fragment: DiscloseHomeFragment) : suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, v: View?) {
        // 需要判断登录
        fragment.activity.checkLogin {
            CreateDiscloseAction(fragment).invoke()
        }
    }
}
