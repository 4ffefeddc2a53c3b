/*
 * Callable whose argument is ignored; it schedules a LikeCommentRunnable 500 ms later on a Handler
 * for the current thread.
 */
package org.quavetor.app.ui

import android.os.Handler
import android.widget.TextView

class LikeCommentClick(val fragment: DiscloseDetailFragment,
                       val rbLikeComment: TextView) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        Handler().postDelayed(LikeCommentRunnable(this), 500)
    }
}
