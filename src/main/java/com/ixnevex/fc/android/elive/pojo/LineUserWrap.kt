package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/***
 * 用户上线信息类
 * */
class LineUserWrap {
    //上线用户集合
    @SerializedName("list")
    var userList : List<LineUser>? = null
    //在线用户数量
    @SerializedName("online_num")
    var onlineNum : Int? = 0
}
