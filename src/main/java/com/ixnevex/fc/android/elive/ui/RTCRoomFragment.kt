/*
 * Joins a real-time audio/video room with a token passed in the fragment arguments, and shows the
 * local and remote tracks in a set of track windows. The engine is created in onViewCreated with
 * this fragment as its listener, so every room event arrives here. A join started in onResume
 * completes in onRoomStateChanged, which publishes the local tracks. Remote publish, subscribe and
 * unpublish events update both the user/track bookkeeping object and the window manager. Leaving
 * of the master user or being kicked out hands control back to the hosting activity through
 * LiveRoomInterface.
 */
package com.ixnevex.fc.android.elive.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.qiniu.droid.rtc.QNCustomMessage
import com.qiniu.droid.rtc.QNRTCEngine
import com.qiniu.droid.rtc.QNRTCEngineEventListener
import com.qiniu.droid.rtc.QNRoomState
import com.qiniu.droid.rtc.QNSourceType
import com.qiniu.droid.rtc.QNStatisticsReport
import com.qiniu.droid.rtc.QNTrackInfo
import com.qiniu.droid.rtc.QNTrackKind
import com.qiniu.droid.rtc.model.QNAudioDevice
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.rtc.RTCUtils
import com.ixnevex.fc.android.elive.rtc.TrackWindowMgr
import com.ixnevex.fc.android.elive.rtc.model.RTCRoomUsersMergeOption
import com.ixnevex.fc.android.elive.rtc.view.FullTrackView
import com.ixnevex.fc.android.elive.rtc.view.TrackView
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.bean.TMUser
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

class RTCRoomFragment : BaseLiveFragment(), QNRTCEngineEventListener {

    private val mTag = RTCRoomFragment::class.java.name

    private var mUser: TMUser? = null

    /**
     * Set on the first CONNECTED state and cleared in onDestroyView; it stops onResume from
     * joining again and stops reconnects from republishing the local tracks.
     */
    private var mIsJoinedRoom = false
    private var mRoomToken: String? = null
    /**
     * Holds one audio track and one camera video track, both built as master in
     * initTrackWindowManager and published once the room connects.
     */
    private val mLocalTrackList = ArrayList<QNTrackInfo>()
    private val mRoomUsersMergeOption = RTCRoomUsersMergeOption()

    /**
     * Counts remote statistics updates received while the full-screen view is hidden.
     */
    private var mShowFullCount: Int = 0

    private lateinit var mEngine: QNRTCEngine

    private lateinit var mTrackWindowMgr: TrackWindowMgr

    companion object {

        /**
         * The token is stored under "room_token" and read back with the same key in onViewCreated.
         */
        fun newInstance(roomToken: String): Fragment = RTCRoomFragment().apply {
            arguments = Bundle().apply {
                putString("room_token", roomToken)
            }
        }

        /**
         * Compared with a remote user's userData to find the user whose departure ends the
         * session.
         */
        private const val MASTER = "master"
        /**
         * With 6, the full-screen view becomes visible on the sixth remote statistics update that
         * arrives while it is hidden.
         */
        private const val SHOW_FULL_VIEW_COUNT_LIMIT = 6
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.elive_fragment_rtc_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRoomToken = arguments?.getString("room_token")
        // Must run before initTrackWindowManager, which builds its tracks from mEngine and hands
        // the engine to the window manager.
        mEngine = RTCUtils.createQNRTCEngine(view.context.applicationContext, this)
        initTrackWindowManager(getUserId())
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                AutoTrackerAgent.onViewClick(clickedView)
                (activity as? LiveRoomInterface)?.showAll()
            }
        })
    }

    /**
     * Builds the local tracks, measures the full display, collects the nine candidate track views
     * and registers the local tracks under the given user id; it needs the fragment's view to
     * exist and the fragment to be attached to an activity.
     */
    private fun initTrackWindowManager(userId: String) {
        val localAudioTrack = mEngine.createTrackInfoBuilder()
            .setSourceType(QNSourceType.AUDIO)
            .setMaster(true)
            .create()
        val localVideoTrack = mEngine.createTrackInfoBuilder()
            .setSourceType(QNSourceType.VIDEO_CAMERA)
            .setMaster(true)
            .create()
        mLocalTrackList.clear()
        mLocalTrackList.add(localAudioTrack)
        mLocalTrackList.add(localVideoTrack)

        val windowManager =
            activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // getRealMetrics reports the whole display size, including areas used by system bars.
        windowManager.defaultDisplay.getRealMetrics(outMetrics)
        val screenWidth = outMetrics.widthPixels
        val screenHeight = outMetrics.heightPixels
        val trackCandidateWins = arrayListOf<TrackView>(
            view!!.findViewById(R.id.track_window_a),
            view!!.findViewById(R.id.track_window_b),
            view!!.findViewById(R.id.track_window_c),
            view!!.findViewById(R.id.track_window_d),
            view!!.findViewById(R.id.track_window_e),
            view!!.findViewById(R.id.track_window_f),
            view!!.findViewById(R.id.track_window_g),
            view!!.findViewById(R.id.track_window_h),
            view!!.findViewById(R.id.track_window_i)
        )

        val density = outMetrics.density
        mTrackWindowMgr = TrackWindowMgr(
            userId, screenWidth, screenHeight, density, mEngine,
            view!!.findViewById<FullTrackView>(R.id.user_track_view_full_screen),
            trackCandidateWins
        )
        // A separate copy is passed, so clearing or refilling mLocalTrackList does not change the
        // list the window manager received.
        val localTrackListExcludeScreenTrack = ArrayList(mLocalTrackList)
        mTrackWindowMgr.addTrackInfo(userId, localTrackListExcludeScreenTrack)
    }

    override fun onResume() {
        super.onResume()
        // Capture restarts on every resume, but the room is joined only once; the result arrives
        // later through onRoomStateChanged.
        mEngine.startCapture()
        if (!mIsJoinedRoom) {
            mEngine.joinRoom(mRoomToken)
        }
    }

    override fun onPause() {
        mEngine.stopCapture()
        super.onPause()
    }

    override fun onDestroyView() {
        // The window manager is destroyed before the engine it was given.
        mTrackWindowMgr.destroy()
        mEngine.destroy()
        mIsJoinedRoom = false
        super.onDestroyView()
    }

    override fun onRoomStateChanged(state: QNRoomState?) {
        logD("onRoomStateChanged:" + state?.name)
        state?.let {
            when (it) {
                // Only the first CONNECTED publishes and registers the local user with empty user
                // data; any later CONNECTED state leaves them alone because the flag stays set.
                QNRoomState.CONNECTED -> {
                    if (!mIsJoinedRoom) {
                        mIsJoinedRoom = true
                        mEngine.publishTracks(mLocalTrackList)
                        mRoomUsersMergeOption.onUserJoined(getUserId(), "")
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onRoomLeft() {
        logD("onRoomLeft")
    }

    override fun onRemoteUserJoined(remoteUserId: String?, userData: String?) {
        logD("onRemoteUserJoined:remoteUserId = $remoteUserId ,userData = $userData")
        mRoomUsersMergeOption.onUserJoined(remoteUserId, userData)
        // Only a user whose userData equals MASTER exactly becomes the master.
        if (userData == MASTER) {
            mMasterId = remoteUserId
        }
    }

    override fun onRemoteUserReconnecting(remoteUserId: String?) {
        logD("远端用户: $remoteUserId 重连中")
    }

    override fun onRemoteUserReconnected(remoteUserId: String?) {
        logD("远端用户: $remoteUserId 重连成功")
    }

    /**
     * Set in onRemoteUserJoined and compared in onRemoteUserLeft.
     */
    private var mMasterId: String? = null

    override fun onRemoteUserLeft(remoteUserId: String?) {
        logD("onRemoteUserLeft:remoteUserId = $remoteUserId")
        mRoomUsersMergeOption.onUserLeft(remoteUserId)
        // The null check keeps a null departing id from matching an unset master id.
        if (remoteUserId != null && mMasterId == remoteUserId) {
            (activity as? LiveRoomInterface)?.exitRtcRoom()
            (activity as? LiveRoomInterface)?.showTips("连麦结束")
        }
    }

    override fun onLocalPublished(trackInfoList: List<QNTrackInfo>?) {
        logD("onLocalPublished")
        // Registers the fragment's own track list rather than the list the engine passed in.
        mRoomUsersMergeOption.onTracksPublished(getUserId(), mLocalTrackList)
    }

    override fun onRemotePublished(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        logD("onRemotePublished:remoteUserId = $remoteUserId")
        mRoomUsersMergeOption.onTracksPublished(remoteUserId, trackInfoList)
    }

    override fun onRemoteUnpublished(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        logD("onRemoteUnpublished:remoteUserId = $remoteUserId")
        // Unpublished tracks are removed from both the bookkeeping object and the windows, whereas
        // onRemotePublished only updates the bookkeeping object.
        mRoomUsersMergeOption.onTracksUnPublished(remoteUserId, trackInfoList)
        mTrackWindowMgr.removeTrackInfo(remoteUserId, trackInfoList)
    }

    override fun onRemoteUserMuted(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        logD("onRemoteUserMuted:remoteUserId = $remoteUserId")
        mTrackWindowMgr.onTrackInfoMuted(remoteUserId)
    }

    override fun onSubscribed(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        logD("onSubscribed:remoteUserId = $remoteUserId")
        if (remoteUserId != null) {
            // Remote tracks reach the windows only here, once they are subscribed, and not when
            // they are published.
            mTrackWindowMgr.addTrackInfo(remoteUserId, trackInfoList!!)
        }
    }

    override fun onSubscribedProfileChanged(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        logD("onSubscribedProfileChanged:remoteUserId = $remoteUserId")
    }

    override fun onKickedOut(userId: String?) {
        logD("onKickedOut:userId = $userId")
        (activity as? LiveRoomInterface)?.exitRtcRoom()
        (activity as? LiveRoomInterface)?.showTips("您被踢出房间")
    }

    override fun onStatisticsUpdated(report: QNStatisticsReport?) {
    }

    override fun onRemoteStatisticsUpdated(reports: MutableList<QNStatisticsReport>?) {
        // Show the full-screen view once enough statistics updates have arrived
        if (view!!.findViewById<FullTrackView>(R.id.user_track_view_full_screen).visibility != View.VISIBLE) {
            // For example, if the view stays hidden, the count goes 1 to 6 over six updates, and
            // on the sixth the view is shown and the activity is told.
            mShowFullCount++
            if (mShowFullCount >= SHOW_FULL_VIEW_COUNT_LIMIT) {
                view!!.findViewById<FullTrackView>(R.id.user_track_view_full_screen).visibility =
                    View.VISIBLE
                (activity as? LiveRoomInterface)?.onRTCShowComplete()
            }
        }
        reports?.forEach { report ->
            val lostRate =
                if (report.trackKind == QNTrackKind.VIDEO) {
                    // The loss rate logged matches the track's kind: the video rate for video
                    // tracks and the audio rate for all others.
                    report.videoPacketLostRate
                } else {
                    report.audioPacketLostRate
                }
            logD(
                "remote user " + report.userId + " rtt " + report.rtt + " grade " + report.networkGrade + " track " + report.trackId + " kind "
                        + report.trackKind.name + " lostRate " + lostRate
            )
        }
    }

    override fun onAudioRouteChanged(routing: QNAudioDevice?) {
        logD("onAudioRouteChanged: " + routing?.name)
    }

    override fun onCreateMergeJobSuccess(mergeJobId: String?) {
        logD("合流任务 $mergeJobId 创建成功！")
    }

    override fun onCreateForwardJobSuccess(forwardJobId: String?) {
        logD("单路转推任务 $forwardJobId 创建成功！")
    }

    override fun onError(errorCode: Int, description: String?) {
        Log.e(mTag, "errorCode $errorCode description $description")
    }

    override fun onMessageReceived(message: QNCustomMessage?) {
        logD("onMessageReceived : " + message?.content)
    }

    private fun logD(msg: String) {
        Log.d(mTag, msg)
    }

    private fun getUser(): TMUser? {
        // Loads the user from shared preferences when none is cached or the cached id is 0, so a
        // guest with id 0 is reloaded on every call.
        if (mUser == null || mUser?.member_id == 0) {
            mUser = TMSharedPUtil.getTMUser(context)
            if (mUser?.member_id == 0) {
                // A stored user with member_id 0 gets the guest display name.
                mUser?.member_name = "游客"
            }
        }
        return mUser
    }

    private fun getUserId(): String {
        // Falls back to an empty string when no user is stored.
        return getUser()?.member_id?.toString() ?: ""
    }
}
