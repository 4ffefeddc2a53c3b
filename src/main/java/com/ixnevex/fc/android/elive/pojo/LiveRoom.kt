/*
 * Gson model of the room used for a broadcast, with its id, name, cover and a status meant to be
 * STATUS_WAITING, STATUS_LIVE or STATUS_BACK.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/***
 * 获取直播使用的房间号bean类
 * */
class LiveRoom {
    @SerializedName("id")
    var id: Long? = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("live_cover")
    var liveCover: String? = ""
    /**
     * Defaults to 0, which matches none of the status constants.
     */
    @SerializedName("status")
    var status: Int? = 0

    companion object {
        //等待上课
        const val STATUS_WAITING = 1
        //直播中
        const val STATUS_LIVE = 2
        //回放
        const val STATUS_BACK = 3
    }
}
