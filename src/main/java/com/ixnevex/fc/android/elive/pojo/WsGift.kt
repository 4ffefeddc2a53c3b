/*
 * Gson maps a gift message onto these fields. When the keys are missing, num defaults to 1 and
 * type defaults to "sendGift", the same string as WsCustomPojo.TYPE_GIFT.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class WsGift{
    @SerializedName("img")
    var img: String? = null

    @SerializedName("svga")
    var svga: String? = null

    @SerializedName("user_id")
    var userId: Long? = null

    @SerializedName("gift_name")
    var giftName: String? = null

    @SerializedName("gift_type")
    var giftType: String? = null

    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("user_portrait")
    var userPortrait: String? = null

    @SerializedName("num")
    var num = 1

    @SerializedName("type")
    var type = "sendGift"
}
