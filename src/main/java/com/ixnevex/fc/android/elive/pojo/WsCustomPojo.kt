package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class WsCustomPojo {

    @SerializedName("status")
    val status = 1
    // 进入： welcome  退出：leave  点赞：like  购物  gobuy
    // sendGift : 打赏

    //语音聊天相关  startVoiceChat  acceptVoiceChat   和  refuseVoiceChat
    // busyVoiceChat
    @SerializedName("type")
    var type = TYPE_COME

    @SerializedName("user_id")
    var userId: Long? = null

    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("user_portrait")
    var userHead: String? = null

    @SerializedName("audience_id")
    var toId: Long? = null

    @SerializedName("content")
    var content: String? = null


    companion object {
        // 进入： welcome  退出：leave  点赞：like 购买  gobuy 打赏 sendGift
        const val TYPE_COME = "welcome"
        const val TYPE_LIKE = "like"
        const val ACTION_DEL_COMMENT = "del"
        const val TYPE_GO_BUY = "gobuy"
        const val TYPE_GIFT = "sendGift"
        const val TYPE_LEAVE = "leave"

        //语音聊天相关  请求：startVoiceChat  接受：acceptVoiceChat   拒绝：refuseVoiceChat
        // 忙碌：busyVoiceChat
        const val TYPE_CHAT_REQUEST = "startVoiceChat"
        const val TYPE_CHAT_ACCEPT = "acceptVoiceChat"
        const val TYPE_CHAT_REFUSE = "refuseVoiceChat"
        const val TYPE_CHAT_BUSY = "busyVoiceChat"
    }


}
