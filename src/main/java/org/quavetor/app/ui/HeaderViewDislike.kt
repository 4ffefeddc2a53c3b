/*
 * Extension on DiscloseDetailFragment that, inside a checkLogin block, blocks a repeat dislike
 * with a toast and otherwise passes the header's like and dislike TextViews to dislike.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.TextView
import org.quavetor.app.R
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.lib.utils.ToastUtil

fun DiscloseDetailFragment.dislikeFromHeader(headerView: View) {
    checkLogin(activity) {

        // A dislike vote that has already been cast cannot be repeated
        if (disclose.fabulousStatusType != null) {
            // Type 2 with status 1 means a dislike was already recorded; a null in either field
            // skips this check.
            if (disclose.fabulousStatusType!!.toInt() == 2) {
                if (disclose.fabulousStatus != null) {
                    if (disclose.fabulousStatus!!.toInt() == 1) {
                        ToastUtil.showToast("你已参与过，不能再次投票")
                        return@checkLogin
                    }
                }
            }
        }

        val tvLike = headerView.findViewById<TextView>(R.id.tv_like)
        val tvDisLike = headerView.findViewById<TextView>(R.id.tv_dislike)

        dislike(tvLike, tvDisLike, disclose)
    }
}
