package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * One page of a list: its items and the number of items in all pages.
 */
class Page2<T> {
    @SerializedName("data")
    var data: List<T>? = null

    @SerializedName("total")
    var total: Int? = null
}
