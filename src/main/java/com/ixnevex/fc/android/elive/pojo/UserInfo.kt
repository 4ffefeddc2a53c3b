/*
 * Gson maps a user's profile JSON onto these fields, and every field stays null when its key is
 * absent. The balance is the only Double, while the gxd counts, fan count and levels are Int.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class UserInfo {
    @SerializedName("matrixid")
    var matrixId: Long? = null

    @SerializedName("nickname")
    var name: String? = null

    @SerializedName("head_pic")
    var portrait: String? = null

    @SerializedName("get_gxd")
    var getGxd: Int? = null

    @SerializedName("send_gxd")
    var sendGxd: Int? = null

    @SerializedName("fans_num")
    var fansNum: Int? = null

    @SerializedName("balance")
    var balance: Double? = null

    @SerializedName("liver_level")
    var liverLevel: Int? = null

    @SerializedName("user_level")
    var userLevel: Int? = null

    @SerializedName("is_follow")
    var isFollow: Int? = null

    @SerializedName("id")
    var id: Long? = null
}
