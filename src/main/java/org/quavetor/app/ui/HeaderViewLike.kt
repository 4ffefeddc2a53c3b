/*
 * Extension on DiscloseDetailFragment that, inside a checkLogin block, stops a repeat like with a
 * toast, and otherwise plays hearts on the header's PeriscopeLayout and passes the like and
 * dislike TextViews to like.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.TextView
import org.quavetor.app.R
import org.quavetor.app.widget.PeriscopeLayout
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.lib.utils.ToastUtil

fun DiscloseDetailFragment.likeFromHeader(headerView: View) {
    checkLogin(activity) {

        // A like vote that has already been cast cannot be repeated
        if (disclose.fabulousStatusType != null) {
            if (disclose.fabulousStatusType != null) {
                // Type 1 with status 1 marks a like already cast; return@checkLogin leaves only
                // the lambda, so no hearts play and like is not called.
                if (disclose.fabulousStatusType!!.toInt() == 1) {
                    if (disclose.fabulousStatus != null) {
                        if (disclose.fabulousStatus!!.toInt() == 1) {
                            ToastUtil.showToast("你已参与过，不能再次投票")
                            return@checkLogin
                        }
                    }
                }
            }
        }

        // pl_like is found through the fragment's headerView property, while the TextViews below
        // come from the headerView parameter; it is looked up again for each of the five addHeart
        // calls.
        this@likeFromHeader.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
        this@likeFromHeader.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
        this@likeFromHeader.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
        this@likeFromHeader.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
        this@likeFromHeader.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()

        val tvLike = headerView.findViewById<TextView>(R.id.tv_like)
        val tvDisLike = headerView.findViewById<TextView>(R.id.tv_dislike)

        like(tvLike, tvDisLike, disclose)
    }
}
