/*
 * Assigns track views to the users in a room and lays them out inside a FrameLayout. Free views
 * wait in trackCandidateWins, and mUserWindowMap maps each shown user id to the view that holds
 * it. A view leaves the pool when a new user arrives and goes back when a non-full-screen user
 * leaves. Each add or removal ends in updateTrackWindowsLayout. That method first switches between
 * one full-screen view plus a small corner window (two users or fewer) and a grid of squares sized
 * from screenWidth. It then sets each view's layout params by position. destroy disposes every
 * view once.
 */
package com.ixnevex.fc.android.elive.rtc

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.qiniu.droid.rtc.QNRTCEngine
import com.qiniu.droid.rtc.QNTrackInfo
import com.ixnevex.fc.android.elive.rtc.view.TrackView
import com.ixnevex.fc.android.elive.rtc.view.UserTrackView

import me.bravanex.android.devkit.utils.SizeUtils

class TrackWindowMgr(
    private val currentUserId: String,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val density: Float,
    private val engine: QNRTCEngine,
    private val trackFullScreenWin: TrackView,
    private val trackCandidateWins: ArrayList<TrackView>
) {

    /**
     * Receives the userId held by a candidate view when its kickOutView is clicked. While this is
     * null, clicks do nothing.
     */
    private var mOnKickOutListener: ((String) -> Unit)? = null
    /**
     * Null means no mode has been applied yet, so the first layout pass always runs the switch
     * logic.
     */
    private var mTrackWindowP2PMode: Boolean? = null
    /**
     * Links each user id to the view currently showing that user. It is kept in step by
     * addTrackInfo, removeTrackWindow and switchToFullScreenWindow.
     */
    private val mUserWindowMap: MyHashMap<String, TrackView> = MyHashMap()
    /**
     * Margins used only for the single corner window in setTargetWindowParams. They are computed
     * once from trackFullScreenWin's context.
     */
    private var mMarginBottom: Int = SizeUtils.dp2px(trackFullScreenWin.context, 140f)
    private var mMarginEnd: Int = SizeUtils.dp2px(trackFullScreenWin.context, 10f)

    init {
        // Only views in the pool at construction get this handler, and trackFullScreenWin gets
        // none. it.userId is read at click time, so the callback reports whichever user the view
        // holds when clicked.
        trackCandidateWins.forEach {
            if (it is UserTrackView) {
                it.kickOutView?.setOnClickListener { _ ->
                    mOnKickOutListener?.invoke(it.userId)
                }
            }
        }
    }

    fun setOnKickOutListener(listener: (String) -> Unit) {
        this.mOnKickOutListener = listener
    }

    fun addTrackInfo(userId: String, trackInfoList: List<QNTrackInfo>) {
        // With no free candidate view the call returns at once. This check comes before the map
        // lookup, so it applies to users already shown as well.
        if (trackCandidateWins.size == 0) {
            return
        }

        val remoteVideoView = mUserWindowMap[userId]
        if (remoteVideoView != null) {
            remoteVideoView.onAddTrackInfo(trackInfoList)
        } else {
            // Free views are taken from the front, and freed views are appended at the back, so
            // the pool is used in first-in, first-out order.
            val targetView = trackCandidateWins.removeAt(0)
            mUserWindowMap.put(userId, targetView, userId == currentUserId)
            targetView.setUserTrackInfo(engine, userId, trackInfoList)
            // The background index is the map size after insertion; for example, the third user
            // gets 3.
            targetView.changeViewBackgroundByPos(mUserWindowMap.size)
            targetView.visibility = View.VISIBLE
            updateTrackWindowsLayout()
        }
    }

    /**
     * Null arguments are ignored. The current user's view is never removed here, while another
     * user's view is removed once onRemoveTrackInfo returns false.
     */
    fun removeTrackInfo(userId: String?, trackInfoList: List<QNTrackInfo>?) {
        if (userId == null || trackInfoList == null) {
            return
        }
        val remoteVideoView = mUserWindowMap[userId]
        if (remoteVideoView != null) {
            val containsTrack = remoteVideoView.onRemoveTrackInfo(trackInfoList)
            if (userId != currentUserId && !containsTrack) {
                removeTrackWindow(userId)
            }
        }
    }

    /**
     * If the removed view was the full-screen one and exactly one user remains, that user is moved
     * into full screen. With any other count, the full-screen view is hidden and the layout is
     * redone. A removed grid view is reset, hidden and returned to the pool.
     */
    private fun removeTrackWindow(remoteUserId: String) {
        val removeView = mUserWindowMap.remove(remoteUserId)
        if (removeView != null) {
            removeView.reset()
            if (trackFullScreenWin === removeView) {
                if (mUserWindowMap.size == 1) {
                    switchToFullScreenWindow(mUserWindowMap.orderedValues[0])
                } else {
                    trackFullScreenWin.visibility = View.GONE
                    updateTrackWindowsLayout()
                }
            } else {
                removeView.visibility = View.GONE
                trackCandidateWins.add(removeView)
                updateTrackWindowsLayout()
            }
        }
    }

    fun onTrackInfoMuted(remoteUserId: String?) {
        // Unknown user ids have no map entry, so nothing happens.
        mUserWindowMap[remoteUserId]?.onTracksMuteChanged()
    }

    private fun updateTrackWindowsLayout() {
        if (mUserWindowMap.isEmpty()) {
            return
        }
        // The mode switch runs first because it can move users between trackFullScreenWin and
        // candidate views, which changes the list laid out below.
        updateTrackWindowMode(mUserWindowMap.size <= 2)
        val targetViews = mUserWindowMap.getOrderedValues(trackFullScreenWin)
        val count = targetViews.size
        for (i in 0 until count) {
            setTargetWindowParams(count, i, targetViews[i])
        }
    }

    fun destroy() {
        // UserTrackView onDestroy
        trackFullScreenWin.dispose()
        // The full-screen view is disposed above, so the loop over mapped views skips it to avoid
        // disposing it twice.
        trackCandidateWins.forEach {
            it.dispose()
        }
        mUserWindowMap.orderedValues.forEach {
            if (it !== trackFullScreenWin) {
                it.dispose()
            }
        }
    }

    /**
     * Sizes depend on userCount, the length of the ordered list. With one view it becomes a
     * 120x160 window scaled by density; for example, density 3 gives (360.5).toInt() = 360 by 480,
     * anchored bottom-end. Two views are left untouched. Three or four views get half-width
     * squares; at screenWidth 1080 that is 540, with position 3 at top 540 and start 540. Five to
     * nine views get third-width squares in a 3x3 grid. Ten or more views are left untouched.
     */
    private fun setTargetWindowParams(userCount: Int, targetPos: Int, targetWindow: TrackView) {
        when (userCount) {
            1 -> if (targetPos == 0) {
                val width = (120 * density + 0.5f).toInt()
                val height = (160 * density + 0.5f).toInt()
                updateLayoutParams(targetWindow, width, height, Gravity.END or Gravity.BOTTOM, marginBottom = mMarginBottom, marginEnd = mMarginEnd)
            }
            2 -> {}
            3 -> {
                when (targetPos) {
                    0 -> updateLayoutParams(targetWindow, screenWidth / 2, screenWidth / 2, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY)
                    1 -> updateLayoutParams(targetWindow, screenWidth / 2, screenWidth / 2, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginStart = screenWidth / 2)
                    else -> updateLayoutParams(targetWindow, screenWidth / 2, screenWidth / 2, Gravity.CENTER_HORIZONTAL, marginTop = screenWidth / 2)
                }
            }
            4 -> {
                when (targetPos) {
                    0 -> updateLayoutParams(targetWindow, screenWidth / 2, screenWidth / 2, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY)
                    1 -> updateLayoutParams(targetWindow, screenWidth / 2, screenWidth / 2, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginStart = screenWidth / 2)
                    2 -> updateLayoutParams(targetWindow, screenWidth / 2, screenWidth / 2, Gravity.START, marginTop = screenWidth / 2)
                    else -> updateLayoutParams(targetWindow, screenWidth / 2, screenWidth / 2, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginTop = screenWidth / 2, marginStart = screenWidth / 2)
                }
            }
            5, 6, 7, 8, 9 -> {
                when (targetPos) {
                    0 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY)
                    1 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginStart = screenWidth / 3)
                    2 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, Gravity.END, marginStart = screenWidth * 2 / 3)
                    3 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginTop = screenWidth / 3)
                    4 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginTop = screenWidth / 3, marginStart = screenWidth / 3)
                    5 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginTop = screenWidth / 3, marginStart = screenWidth * 2 / 3)
                    6 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginTop = screenWidth * 2 / 3)
                    7 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginTop = screenWidth * 2 / 3, marginStart = screenWidth / 3)
                    8 -> updateLayoutParams(targetWindow, screenWidth / 3, screenWidth / 3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, marginTop = screenWidth * 2 / 3, marginStart = screenWidth * 2 / 3)
                    else -> {}
                }
            }
            else -> {}
        }
    }

    private fun updateLayoutParams(
        targetView: TrackView,
        width: Int,
        height: Int,
        gravity: Int,
        marginStart: Int = 0,
        marginTop: Int = 0,
        marginEnd: Int = 0,
        marginBottom: Int = 0
    ) {
        // 与根界面的 layout 类型有关，目前是 FrameLayout
        val params = targetView.layoutParams as FrameLayout.LayoutParams
        // Every margin is rewritten, with unspecified ones set to zero, so margins from an earlier
        // layout never carry over. The cast throws if the parent is not a FrameLayout.
        params.width = width
        params.height = height
        params.marginStart = marginStart
        params.topMargin = marginTop
        params.marginEnd = marginEnd
        params.bottomMargin = marginBottom
        params.gravity = gravity
        targetView.layoutParams = params
    }

    /**
     * This acts only on the first call or when the mode changes. Entering P2P mode requires
     * exactly two users. With only one user it returns before the mode is recorded, so the switch
     * is retried on the next layout. Leaving P2P mode moves the full-screen user into the first
     * free candidate, if there is one.
     */
    private fun updateTrackWindowMode(trackWindowP2PMode: Boolean) {
        if (mUserWindowMap.isEmpty()) {
            return
        }
        if (mTrackWindowP2PMode == null || mTrackWindowP2PMode != trackWindowP2PMode) {
            if (trackWindowP2PMode) {
                if (mUserWindowMap.size != 2) {
                    return
                }
                switchToFullScreenWindow(mUserWindowMap.orderedValues[1])
            } else {
                if (trackFullScreenWin.isTaken && trackCandidateWins.isNotEmpty()) {
                    val removeView = trackCandidateWins.removeAt(0)
                    switchToFullScreenWindow(removeView)
                    removeView.changeViewBackgroundByPos(mUserWindowMap.size)
                }
            }
            mTrackWindowP2PMode = trackWindowP2PMode
        }
    }

    private fun switchToFullScreenWindow(trackView: TrackView) {
        // Swapping the full-screen view with itself is skipped.
        if (trackView === trackFullScreenWin) {
            return
        }
        UserTrackView.swap(engine, trackFullScreenWin, trackView)
        // After UserTrackView.swap, each of the two views is re-registered by its isTaken state. A
        // taken view is shown and put back into the map under its userId. An empty full-screen
        // view is reset and hidden. An empty candidate view is reset, hidden and returned to the
        // pool.
        if (trackFullScreenWin.isTaken) {
            trackFullScreenWin.visibility = View.VISIBLE
            mUserWindowMap.put(trackFullScreenWin.userId, trackFullScreenWin, trackFullScreenWin.userId == currentUserId)
        } else {
            trackFullScreenWin.reset()
            trackFullScreenWin.visibility = View.GONE
        }
        if (trackView.isTaken) {
            trackView.visibility = View.VISIBLE
            mUserWindowMap.put(trackView.userId, trackView, trackView.userId == currentUserId)
        } else {
            trackView.reset()
            trackView.visibility = View.GONE
            trackCandidateWins.add(trackView)
        }
    }
}
