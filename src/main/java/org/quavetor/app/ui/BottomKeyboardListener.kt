/*
 * Checks on each global layout whether the soft keyboard is open and keeps the emoji panel in
 * step. An open keyboard hides the panel and resets its icon. A closed keyboard shows the panel
 * only when BottomEmojiAction asked for it.
 */
package org.quavetor.app.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import org.quavetor.app.R
import org.jetbrains.anko.find

class BottomKeyboardListener(
    private val root: View,
    private val fragment: DiscloseDetailFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val rect = Rect()
        fragment.activity!!.window.decorView.getWindowVisibleDisplayFrame(rect)
        val screenHeight = fragment.activity!!.window.decorView.rootView.height
        // Example: if the root view is 2400px tall and the visible frame ends at 1400, the
        // difference is 1000, which is above 800, so the keyboard counts as open.
        val heightDifference = screenHeight - rect.bottom
        // The keyboard counts as open when it covers more than a third of the screen
        val isKeyboardVisible = heightDifference > screenHeight / 3
        if (isKeyboardVisible) {
            root.find<FrameLayout>(R.id.fl_emoji).visibility = View.GONE
            root.find<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_emoji)
        } else {
            if (fragment.needShowEmoji) {
                // Clearing the flag first makes the request one-shot, so later layouts don't
                // reopen the panel.
                fragment.needShowEmoji = false
                root.find<FrameLayout>(R.id.fl_emoji).visibility = View.VISIBLE
            }
        }
    }

}
