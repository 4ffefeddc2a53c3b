package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * A goods action of the image-text socket; the goods id is nested in "id".
 */
class WsAction {
    @SerializedName("action")
    var action: String? = null

    @SerializedName("id")
    var id: Id? = null

    class Id {
        @SerializedName("id")
        var id: Long? = null
    }
}
