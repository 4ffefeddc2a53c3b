package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * A room's state: 1 waiting, 2 live, 3 replay.
 */
class LiveStatus {
    @SerializedName("status")
    var status: Int? = null
}
