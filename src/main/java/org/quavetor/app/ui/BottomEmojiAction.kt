/*
 * Toggles the bottom bar between the emoji panel and the soft keyboard, swapping the toggle icon
 * each way. It also sets the fragment's needShowEmoji flag so the panel opens once the keyboard is
 * gone.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import org.quavetor.app.R
import org.quavetor.lib.utils.SoftInputUtil
import org.jetbrains.anko.find

class BottomEmojiAction(
    private val root: View,
    private val fragment: DiscloseDetailFragment
) {

    fun execute() {
        val emojiLayout = root.find<FrameLayout>(R.id.fl_emoji)
        // A visible panel means the user is switching back to typing; BottomKeyboardListener hides
        // the panel once the keyboard actually opens.
        if (emojiLayout.visibility == View.VISIBLE) {
            root.find<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_emoji)
            SoftInputUtil.showSoftInput(
                fragment.activity,
                fragment.bottomView.find<EditText>(R.id.et_content)
            )
        } else {
            // The flag is set before hiding the keyboard so that the next layout, with the
            // keyboard closed, lets BottomKeyboardListener show the panel.
            fragment.needShowEmoji = true
            root.find<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_input)
            SoftInputUtil.hideSoftInput(
                fragment.activity,
                fragment.bottomView.find<EditText>(R.id.et_content)
            )
            // Show the emoji panel once the soft keyboard has had time to close
            root.find<FrameLayout>(R.id.fl_emoji).postDelayed({
                root.find<FrameLayout>(R.id.fl_emoji).visibility = View.VISIBLE
            },300)
        }
    }

}
