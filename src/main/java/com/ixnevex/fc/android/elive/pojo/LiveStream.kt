package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * One camera position of a room: its name, its stream and its replay.
 */
class LiveStream {
    @SerializedName("id")
    var id: Long? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("playback_url")
    var playbackUrl: String? = null

    @SerializedName("stream")
    var stream: Stream? = null

    /** 是否为当前选中的机位（本地） */
    @Transient
    var selected = false

    class Stream {
        @SerializedName("pull_rtmp")
        var pullRtmp: String? = null

        @SerializedName("pull_hls")
        var pullHls: String? = null
    }
}
