/*
 * A click handler that opens MyDiscloseFragment in a SingleFmActivity. It runs inside the
 * checkLogin block on the fragment's activity, so the user's own disclosures need the login check.
 */
package org.quavetor.app.ui

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.lib.ui.SingleFmActivity

class MyDiscloseClickHandler(private val fragment: DiscloseHomeFragment) : suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, v: View?) {
        // 判断登录后跳转
        fragment.activity.checkLogin {
            SingleFmActivity.start(fragment.activity!!, MyDiscloseFragment::class.java)
        }
    }
}
