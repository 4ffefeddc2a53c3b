/*
 * Handles a like on a comment row: inside checkLogin's block for the hosting activity, it calls
 * addHeart five times on the row's rb_pl_like PeriscopeLayout and then passes the rb_like_comment
 * view and the comment to likeComment.
 */
package org.quavetor.app.ui

import android.content.Context
import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.R
import org.quavetor.app.model.Comment
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.app.widget.PeriscopeLayout

internal fun DiscloseDetailFragment.onViewBindLike(
    itemView: View,
    item: Comment,
    scope: CoroutineScope
) {
    checkLogin(activity as Context) {
        scope.context
        // Each line looks the view up again by id, so one tap makes five separate addHeart calls
        // on the same layout.
        itemView.findViewById<PeriscopeLayout>(R.id.rb_pl_like).addHeart()
        itemView.findViewById<PeriscopeLayout>(R.id.rb_pl_like).addHeart()
        itemView.findViewById<PeriscopeLayout>(R.id.rb_pl_like).addHeart()
        itemView.findViewById<PeriscopeLayout>(R.id.rb_pl_like).addHeart()
        itemView.findViewById<PeriscopeLayout>(R.id.rb_pl_like).addHeart()
        likeComment(itemView.findViewById(R.id.rb_like_comment), item)
    }

}
