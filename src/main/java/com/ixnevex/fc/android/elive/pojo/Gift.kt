/*
 * Gson model of a gift with its id, type, price, name, icon and optional effect info holding an
 * svga string. isSelected and giftNum are transient, so Gson neither reads nor writes them, and
 * they keep only local selection state.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class Gift {
    @SerializedName("id")
    var id: Long? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("price")
    var price: Double? = 0.0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("icon")
    var icon: String? = null
    @SerializedName("specially")
    var speciallyInfo: SpeciallyInfo? = null

    /**
     * Known values of type, compared as plain strings.
     */
    companion object {
        const val TYPE_SPECIALLY = "SPECIALLY"
        const val TYPE_NORMAL = "NORMAL"
    }

    /**
     * gift extra param , local calculation result
     * */
    @Transient
    var isSelected = false//礼物是否被选中
    /**
     * Starts at 1 for each new gift.
     */
    @Transient
    var giftNum = 1//选中礼物数量

    class SpeciallyInfo {
        @SerializedName("svga")
        var svga: String? = null
    }
}
