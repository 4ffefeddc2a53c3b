package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * The comment as the server saved it; sent on to the room as it is, where it reads as a Comment.
 */
class CommentRes {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("user_portrait")
    var userPortrait: String? = null

    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("status")
    var status: Int? = null

    @SerializedName("is_admin")
    var isAdmin: Int? = 0
}
