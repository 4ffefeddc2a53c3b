/*
 * Gson-mapped holder for a single nullable add_gxd number.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class SendGift {
    @SerializedName("add_gxd")
    var addGxd: Double? = null
}
