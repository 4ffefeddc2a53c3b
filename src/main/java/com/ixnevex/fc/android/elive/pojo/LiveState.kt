/*
 * Gson model whose live_info object carries the broadcast start and end times as the raw strings
 * from the response.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class LiveState {
    @SerializedName("live_info")
    var info: Info? = null

    class Info {
        @SerializedName("start_time")
        var startTime: String? = null

        @SerializedName("end_time")
        var endTime: String? = null
    }
}
