package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * The server's envelope: code 200 is success, msg tells why not, data is the answer.
 */
class TResp<T> {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var message: String? = null

    @SerializedName("data")
    var data: T? = null
}
