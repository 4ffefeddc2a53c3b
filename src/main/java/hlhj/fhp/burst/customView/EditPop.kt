package hlhj.fhp.burst.customView

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import hlhj.fhp.burst.R

/**
 * The comment box for report bid: cid "0" comments on the report, another id answers that
 * comment. Sending goes through CommentClickListener, which tells the listener the text and the
 * new comment's id.
 */
class EditPop(val context: Context, val bid: String, val cid: String, val listener: CommentSuccessListener) : PopupWindow(context) {

    interface CommentSuccessListener {
        fun commmentSuccess(str: String, id: String)
    }

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.edit_pop, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        contentView.findViewById<View>(R.id.btSend).setOnClickListener(CommentClickListener(this))
    }
}
