/*
 * Works the same as DiscloseCreateClickHandler: a tap runs CreateDiscloseAction inside the login
 * check on the fragment's activity.
 */
package org.quavetor.app.ui

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.util.extend.checkLogin

class DiscloseCreateTapHandler(private val fragment: DiscloseHomeFragment) : suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, v: View?) {
        // 需要判断登录
        fragment.activity.checkLogin {
            CreateDiscloseAction(fragment).invoke()
        }
    }
}
