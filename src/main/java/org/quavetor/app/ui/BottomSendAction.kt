/*
 * Passes the comment input to the fragment's comment method from inside the block given to
 * checkLogin, so it is sent only if that block runs.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.EditText
import org.quavetor.app.R
import org.quavetor.app.util.extend.checkLogin
import org.jetbrains.anko.find

class BottomSendAction(
    private val root: View,
    private val fragment: DiscloseDetailFragment
) {
    fun execute() {
        fragment.activity.checkLogin {
            val editText = root.find<EditText>(R.id.et_content)
            fragment.comment(editText)
        }
    }
}
