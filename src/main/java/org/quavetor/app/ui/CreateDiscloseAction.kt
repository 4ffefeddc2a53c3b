/*
 * Starts the disclose-creation screen from the home fragment, adding the fragment's specID as an
 * extra only when it has one.
 */
package org.quavetor.app.ui

import org.jetbrains.anko.support.v4.startActivity

class CreateDiscloseAction(private val fragment: DiscloseHomeFragment) {

    operator fun invoke() {
        // 跳转发布爆料页面
        if (fragment.specID.isNullOrEmpty()) {
            fragment.startActivity<CreateDiscloseActivity>()
        } else {
            fragment.startActivity<CreateDiscloseActivity>(
                    "specID" to fragment.specID
            )
        }
    }
}
