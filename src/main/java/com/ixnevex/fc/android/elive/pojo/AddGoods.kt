package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * Goods added to the room while it is on.
 */
class AddGoods {
    @SerializedName("action")
    var action: String? = null

    @SerializedName("dataList")
    var dataList: List<LiveGoods?>? = null
}
