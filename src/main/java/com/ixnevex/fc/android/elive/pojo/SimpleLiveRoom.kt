package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * A room of the slide list: its id and cover.
 */
class SimpleLiveRoom {
    @SerializedName("id")
    var roomId: Long? = null

    @SerializedName("live_cover")
    var liveCover: String? = null
}
