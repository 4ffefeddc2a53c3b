package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * A viewer going to buy, told to the room.
 */
class BuyPojo {
    @SerializedName("type")
    var type = WsCustomPojo.TYPE_GO_BUY

    @SerializedName("user_id")
    var userId: Int? = null

    @SerializedName("user_name")
    var userName: String? = null
}
