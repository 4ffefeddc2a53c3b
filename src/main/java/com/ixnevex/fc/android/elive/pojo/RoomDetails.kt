/*
 * Gson maps a room's JSON object onto these mutable properties, and each JSON key is bound by its
 * @SerializedName rather than by the Kotlin name. Text and URL fields start as null or "", while
 * the count and flag fields start at 0. The nested Config and Nav classes hold the auth_config
 * object and the liveNav array entries. The class does no checking of its own, so callers must
 * handle any field being null.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

class RoomDetails {
    @SerializedName("subtitle")
    var subtitle: String? = null

    @SerializedName("live_cover")
    var liveCover: String? = null

    @SerializedName("welcome_intro")
    var welcomeIntro: String? = null

    @SerializedName("share_url")
    var shareUrl: String? = null

    @SerializedName("start_time")
    var startTime: String? = null

    /**
     * favourCount and viewCount are non-null Int, so they read as 0 when the key is missing.
     */
    @SerializedName("favour_count")
    var favourCount: Int = 0

    @SerializedName("view_count")
    var viewCount: Int = 0

    @SerializedName("end_time")
    var endTime: String? = null

    @SerializedName("playback_url")
    var playbackUrl: String? = null

    @SerializedName("name")
    var name: String? = null

    /**
     * Stays null if the JSON has no auth_config object, so callers must null-check before reading
     * its flags.
     */
    @SerializedName("auth_config")
    var config: Config? = null

    @SerializedName("liveStream")
    var liveStreamList: List<LiveStream>? = null

    @SerializedName("liveNav")
    var navList: List<Nav>? = null

    @SerializedName("liver_name")
    var liverName: String? = ""

    @SerializedName("liver_img")
    var liverImg: String? = ""

    @SerializedName("matrixid")
    var matrixId: Long? = 0


    /**
     * Both flags are kept as a raw JsonPrimitive, so the JSON may send each as a number, string or
     * boolean, and the caller chooses how to read it.
     */
    class Config {
        @SerializedName("show_liver_connect")
        var showLiverConnect: JsonPrimitive? = null

        @SerializedName("show_presents")
        var showPresents: JsonPrimitive? = null
    }


    @SerializedName("preview_url")
    var perviewUrl: String? = ""


    @SerializedName("status")
    var status: Int? = 0

    /**
     * These show_* values are nullable Int flags with a default of 0. The code here gives them no
     * meaning beyond the number itself.
     */
    @SerializedName("show_view")
    var isShowView: Int? = 0

    @SerializedName("show_online")
    var isShowOnline: Int? = 0

    @SerializedName("show_goods")
    var isShowGoods: Int? = 0

    @SerializedName("show_active")
    var isShowActive: Int? = 0


    //导航按钮
    class Nav {
        /**
         * nav_type is a non-null Int with a default of 0, while the other Nav fields are nullable.
         */
        @SerializedName("nav_type")
        var navType = 0

        @SerializedName("nav_desc")
        var navDesc: String? = ""

        @SerializedName("nav_recomm")
        var navRecomm: String? = ""

        @SerializedName("status")
        var status: Int? = 0
    }
}
