package com.ixnevex.fc.android.elive.rtc.model

import com.qiniu.droid.rtc.QNTrackInfo

/**
 * The users of the co-host room and the tracks each publishes, for merging them into the live
 * stream; a user joined with the data "master" is the host.
 */
class RTCRoomUsersMergeOption {
    private val mUserData = LinkedHashMap<String, String?>()
    private val mUserTracks = HashMap<String, MutableList<QNTrackInfo>>()

    fun onUserJoined(userId: String?, userData: String?) {
        userId ?: return
        mUserData[userId] = userData
    }

    fun onUserLeft(userId: String?) {
        userId ?: return
        mUserData.remove(userId)
        mUserTracks.remove(userId)
    }

    fun onTracksPublished(userId: String?, trackInfoList: List<QNTrackInfo>?) {
        if (userId == null || trackInfoList == null) return
        val tracks = mUserTracks.getOrPut(userId) { ArrayList() }
        trackInfoList.forEach { if (!tracks.contains(it)) tracks.add(it) }
    }

    fun onTracksUnPublished(userId: String?, trackInfoList: List<QNTrackInfo>?) {
        if (userId == null || trackInfoList == null) return
        mUserTracks[userId]?.removeAll(trackInfoList)
    }

    fun isMaster(userId: String?): Boolean = mUserData[userId] == "master"

    fun getUserTracks(userId: String?): List<QNTrackInfo> = mUserTracks[userId] ?: emptyList()
}
