/*
 * Gson model of one comment with its id, the author's portrait and name, the text and a numeric
 * status; every field is null when the key is absent, except isAdmin.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * 评论内容类
 * */
class Comment {
    //评论id
    @SerializedName("id")
    var commentId : String? = null

    //评论用户头像
    @SerializedName("user_portrait")
    var userPortrait : String? = null

    //评论用户名称
    @SerializedName("user_name")
    var userName : String? = null

    //评论内容
    @SerializedName("content")
    var content : String? = null
    //状态
    @SerializedName("status")
    var status :Int? = null

    /**
     * Numeric flag instead of a Boolean; it starts at 0 before parsing.
     */
    @SerializedName("is_admin")
    var isAdmin : Int? = 0
}
