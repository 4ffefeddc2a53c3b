/*
 * Click handlers for the report detail screen. Most are small classes implementing Anko's suspend
 * click type; two are plain () -> Unit actions run after the login check. Each holds the views or
 * item it needs and forwards to the detail fragment or to a bottom-bar action, and the typealiases
 * keep the names the screen uses.
 */
package org.quavetor.app.ui

import android.view.MenuItem
import android.view.View
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.model.Comment

// Anko's onClick takes a `suspend CoroutineScope.(View?) -> Unit`; these are the handlers the
// detail screen passes to it, each calling the step written beside the screen.

class LikeClickHandler(private val headerView: View, private val fragment: DiscloseDetailFragment) :
        suspend CoroutineScope.(View?) -> Unit {
    /**
     * The header view captured at construction is the one handed on, not the clicked view v.
     */
    override suspend fun invoke(scope: CoroutineScope, v: View?) = fragment.likeFromHeader(headerView)
}

class DislikeClickHandler(private val headerView: View, private val fragment: DiscloseDetailFragment) :
        suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, v: View?) = fragment.dislikeFromHeader(headerView)
}

class VideoClickHandler(private val fragment: DiscloseDetailFragment) : suspend CoroutineScope.(View?) -> Unit {
    /**
     * Ignores both the scope and the clicked view.
     */
    override suspend fun invoke(scope: CoroutineScope, v: View?) = fragment.startVideoFromHeader()
}

class SendClickHandler(private val root: View, private val fragment: DiscloseDetailFragment) :
        suspend CoroutineScope.(View?) -> Unit {
    /**
     * A new BottomSendAction is built on each click from the saved root, so no state carries over
     * from one send to the next.
     */
    override suspend fun invoke(scope: CoroutineScope, v: View?) = BottomSendAction(root, fragment).execute()
}

class EmojiClickHandler(private val root: View, private val fragment: DiscloseDetailFragment) :
        suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, v: View?) = BottomEmojiAction(root, fragment).execute()
}

class LikeCommentClickHandler(private val itemView: View, private val fragment: DiscloseDetailFragment,
                              private val item: Comment) : suspend CoroutineScope.(View?) -> Unit {
    /**
     * Only this handler passes the coroutine scope on, together with its row view and comment.
     */
    override suspend fun invoke(scope: CoroutineScope, v: View?) = fragment.onViewBindLike(itemView, item, scope)
}

class ReplyClickHandler(private val fragment: DiscloseDetailFragment, private val item: Comment) :
        suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, v: View?) = fragment.onViewBindComments(item)
}

/** The detail's share (after the login check): shares the report; SharePointsListener adds the points. */
class ShareAction(val fragment: DiscloseDetailFragment) : () -> Unit {
    /**
     * Reads fragment.disclose when the share runs, so the shared fields belong to the report shown
     * at that moment; the title is the special column title, not the report text.
     */
    override fun invoke() {
        val disclose = fragment.disclose
        val tmShare = TMLinkShare()
        tmShare.title = disclose.special_column_title
        tmShare.url = disclose.share_url
        tmShare.description = disclose.burst_content
        tmShare.thumb = disclose.cover_map
        // The listener gets this action so it can reach the fragment's context for the points
        // request headers.
        TMShareUtil.getInstance(fragment.activity).shareLink(tmShare, null, SharePointsListener(this))
    }
}

/** The toolbar's collect (after the login check): collects, or cancels a collect. */
class CollectLoginAction(private val listener: HeaderViewMenuItemListener, private val item: MenuItem) : () -> Unit {
    override fun invoke() {
        val fragment = listener.owner
        // Passes the opposite of the current collected state, so a collected report is
        // un-collected, and hands the menu item on with it.
        fragment.collect(fragment.disclose, !fragment.disclose.collected(), item)
    }
}

/**
 * These aliases only rename; the classes themselves are written beside the screen.
 */
typealias MediaAdapter = HeaderImageAdapter
typealias HeaderMenuClickListener = HeaderViewMenuItemListener
typealias ContentWatcher = BottomInputWatcher
typealias GlobalLayoutHandler = BottomKeyboardListener
typealias LikePointsResponse = LikeResponse
typealias DislikePointsResponse = DislikeDataResponse
typealias CommentPointsResponse = CommentDataResponse
typealias LikeCommentCallback = LikeCommentClick
