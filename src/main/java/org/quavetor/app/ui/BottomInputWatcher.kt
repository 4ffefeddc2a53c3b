/*
 * Keeps the send button enabled only while the comment input holds text; only afterTextChanged
 * acts, and the other two callbacks are empty.
 */
package org.quavetor.app.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import org.quavetor.app.R
import org.jetbrains.anko.find

class BottomInputWatcher(
    private val root: View
) : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {
        // Whitespace-only text counts as non-empty, so it still enables sending.
        root.find<TextView>(R.id.tv_send).isEnabled = s.isNotEmpty()
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

}
