package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * 详细上线用户类
 * */
class LineUser{
    //用户id
    @SerializedName("uid")
    var userId : Long? = null

    //用户头像
    @SerializedName("user_portrait")
    var userHead : String? = null

    //用户名称
    @SerializedName("name")
    var userName : String? = null

    //用户历史送出礼物
    @SerializedName("spend_gxd")
    var sendGxd : Int? = null
}
