/*
 * Gson model of display labels for a live room, namely the points name and the words used for user
 * spending, streamer income and contribution, each null when absent.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class LiveInfoConfig {
    @SerializedName("integral_name")
    var integralName: String? = null

    /**
     * .送礼String
     * */
    @SerializedName("user_spend_name")
    var userSpendName: String? = null

    /**主播赚了多少*/
    @SerializedName("liver_income_name")
    var liverIncomeName: String? = null

    /**贡献多少*/
    @SerializedName("contribe_name")
    var contribeName: String? = null

}
