/*
 * Calls loadCommentComments for the tapped comment, but only inside checkLogin's block for the
 * hosting activity.
 */
package org.quavetor.app.ui

import android.content.Context
import org.quavetor.app.model.Comment
import org.quavetor.app.util.extend.checkLogin

internal fun DiscloseDetailFragment.onViewBindComments(item: Comment) {
    checkLogin(activity as Context) {
        loadCommentComments(item)
    }
}
