package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * The id the online heartbeats carry.
 */
class RespHeartId {
    @SerializedName("request_id")
    var requestId: String? = null
}
